/*
 * Wraps one shared session, addressed by its int handle inside a domain, and forwards each read or
 * update of its times and size to SharedSessionStore.impl. Internal access failures become a
 * SharedDataAccessException saying the session no longer exists, and out-of-memory becomes
 * OutOfSharedMemoryException. Chunks are created, looked up or listed through the same handle and
 * come back as SharedSessionChunk objects bound to this session. The name is cached. It is set
 * when the session is created or looked up by name, and fetched lazily when the object came from
 * an enumeration.
 */
package com.sap.jvm.session;

import com.sap.jvm.impl.session.OutOfSharedMemoryExceptionImpl;
import com.sap.jvm.impl.session.SharedDataAccessExceptionImpl;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

public class SharedSession {
    private final SharedSessionDomain domain;
    /**
     * Not final, since sessions built from a bare handle leave it null until getName assigns it.
     */
    String name;
    private final int handle;

    /**
     * Used when enumerating a domain, where only handles are known.
     */
    SharedSession(SharedSessionDomain domain, int handle) {
        this.domain = domain;
        this.handle = handle;
    }

    SharedSession(SharedSessionDomain domain, String name, int handle) {
        this.domain = domain;
        this.name = name;
        this.handle = handle;
    }

    public SharedSessionDomain getDomain() {
        return domain;
    }

    public String getName() 
    throws SharedDataAccessException {
        // Only the first call asks the store; later calls return the cached name. If the lookup
        // fails, name is still null, so the message reads Session '<unknown>' no longer exists.
        if (name == null) {
            try {
                name = SharedSessionStore.impl.getSessionName(handle);
            } catch (SharedDataAccessExceptionImpl e) {
                throw new SharedDataAccessException("Session '" + SharedSessionStore.displayName(name) + "' no longer exists", e);
            }
        }
        return name;
    }

    int getHandle() {
        return handle;
    }

    /**
     * The time getters and setters below pass values to and from the store unchanged; their units
     * are whatever the internal session keeps.
     */
    public long getExpirationTime() 
    throws SharedDataAccessException {
        try {
            return SharedSessionStore.impl.getSessionExpirationTime(handle);
        } catch (SharedDataAccessExceptionImpl e) {
            throw new SharedDataAccessException("Session '" + SharedSessionStore.displayName(name) + "' no longer exists", e);
        }
    }

    public void setExpirationTime(long expirationTime) 
    throws SharedDataAccessException {            
        try {
            SharedSessionStore.impl.setSessionExpirationTime(handle, expirationTime);
        } catch (SharedDataAccessExceptionImpl e) {
            throw new SharedDataAccessException("Session '" + SharedSessionStore.displayName(name) + "' no longer exists", e);
        }
    }

    public long getCreationTime() 
    throws SharedDataAccessException {
        try {
            return SharedSessionStore.impl.getSessionCreationTime(handle);
        } catch (SharedDataAccessExceptionImpl e) {
            throw new SharedDataAccessException("Session '" + SharedSessionStore.displayName(name) + "' no longer exists", e);
        }
    }

    public void setCreationTime(long creationTime) 
    throws SharedDataAccessException {
        try {
            SharedSessionStore.impl.setSessionCreationTime(handle, creationTime);
        } catch (SharedDataAccessExceptionImpl e) {
            throw new SharedDataAccessException("Session '" + SharedSessionStore.displayName(name) + "' no longer exists", e);
        }
    }

    public long getTimeoutPeriod() 
    throws SharedDataAccessException {
        try {
            return SharedSessionStore.impl.getSessionTimeoutPeriod(handle);
        } catch (SharedDataAccessExceptionImpl e) {
            throw new SharedDataAccessException("Session '" + SharedSessionStore.displayName(name) + "' no longer exists", e);
        }
    }

    public void setTimeoutPeriod(long timeoutPeriod) 
    throws SharedDataAccessException {
        try {
            SharedSessionStore.impl.setSessionTimeoutPeriod(handle, timeoutPeriod);
        } catch (SharedDataAccessExceptionImpl e) {
            throw new SharedDataAccessException("Session '" + SharedSessionStore.displayName(name) + "' no longer exists", e);
        }
    }

    public long getTotalSize()
    throws SharedDataAccessException {
        try {
            return SharedSessionStore.impl.getSessionTotalSize(handle);
        } catch (SharedDataAccessExceptionImpl e) {
            throw new SharedDataAccessException("Session '" + SharedSessionStore.displayName(name) + "' no longer exists", e);
        }
    }

    /**
     * Passes the owning domain's handle too, because the store's destroySession takes both.
     */
    public void destroy() {
        SharedSessionStore.impl.destroySession(domain.getHandle(), handle);
    }

    public SharedSessionChunk createSharedSessionChunk(String chunkName) 
    throws SharedDataAccessException, OutOfSharedMemoryException {
        try {
            int chunkId = SharedSessionStore.impl.createChunk(handle, chunkName);
            // The store reports no chunk with INVALID_CHUNK_ID rather than throwing. For example,
            // createChunk returning -1 gives null, while returning 3 gives a chunk with id 3 named
            // chunkName.
            if (chunkId == SharedSessionStore.INVALID_CHUNK_ID) {
                return null;
            }
            return new SharedSessionChunk(this, chunkName, chunkId);
        } catch (SharedDataAccessExceptionImpl e) {
            throw new SharedDataAccessException("Session '" + SharedSessionStore.displayName(name) + "' no longer exists", e);
        } catch (OutOfSharedMemoryExceptionImpl oom) {
            throw new OutOfSharedMemoryException("Not enough shared memory to create chunk for session '" + SharedSessionStore.displayName(name) + "'", oom);
        }
    }

    public SharedSessionChunk getSharedSessionChunk(String chunkName) 
    throws SharedDataAccessException {
        try {
            int chunkId = SharedSessionStore.impl.getChunk(handle, chunkName);
            // A chunk not found is reported the same way, as -1, and yields null rather than an
            // exception.
            if (chunkId == SharedSessionStore.INVALID_CHUNK_ID) {
                return null;
            }
            return new SharedSessionChunk(this, chunkName, chunkId);
        } catch (SharedDataAccessExceptionImpl e) {
            throw new SharedDataAccessException("Session '" + SharedSessionStore.displayName(name) + "' no longer exists", e);
        }
    }

    /**
     * Takes one snapshot of the chunk ids; the returned set never re-reads the store, so later
     * changes are not reflected and size() is the snapshot length.
     */
    public Set<SharedSessionChunk> chunks()
    throws SharedDataAccessException {
        try {
            final int[] ids = SharedSessionStore.impl.getChunkIds(handle);
            return new AbstractSet<SharedSessionChunk>() {
                @Override
                public Iterator<SharedSessionChunk> iterator() {
                    return new Iterator<SharedSessionChunk>() {
                        private int idx = 0;
                        public boolean hasNext() { return (idx < ids.length); }
                        // Each step builds a new chunk wrapper from the id alone, without a name.
                        public SharedSessionChunk next() { return new SharedSessionChunk(SharedSession.this, ids[idx++]); }
                        // AbstractSet routes remove and clear through this iterator and add throws
                        // by default, so the returned set cannot be changed.
                        public void remove() { throw new UnsupportedOperationException("remove not supported"); }
                    };
                }
                
                @Override
                public int size() {
                    return ids.length;
                }
            };
        } catch (SharedDataAccessExceptionImpl e) {
            throw new SharedDataAccessException("Session '" + SharedSessionStore.displayName(name) + "' no longer exists", e);
        }
    }
}
