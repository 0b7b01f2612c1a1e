/*
 * Wraps one session domain by its int handle and reaches the sessions inside it through
 * SharedSessionStore.impl. Creating or looking up a session returns null when the store answers
 * INVALID_HANDLE. Internal access failures become a SharedDataAccessException naming this domain.
 * The name is kept when known and otherwise fetched once on demand.
 */
package com.sap.jvm.session;

import com.sap.jvm.impl.session.OutOfSharedMemoryExceptionImpl;
import com.sap.jvm.impl.session.SharedDataAccessExceptionImpl;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

public class SharedSessionDomain {
    private String name;
    private final int handle;

    /**
     * Used for domains found by enumeration; getName fills in the name later.
     */
    SharedSessionDomain(int handle) {
        this.handle = handle;
    }

    SharedSessionDomain(String name, int handle) {
        this.name = name;
        this.handle = handle;
    }

    public String getName()
    throws SharedDataAccessException {
        // A failed lookup leaves name null, so the message shows Domain '<unknown>'.
        if (name == null) {
            try {
                name = SharedSessionStore.impl.getDomainName(handle);
            } catch (SharedDataAccessExceptionImpl e) {
                throw new SharedDataAccessException("Domain '" + SharedSessionStore.displayName(name) + "' no longer exists", e);
            }
        }
        return name;
    }

    int getHandle() {
        return handle;
    }

    public void destroy() {
        SharedSessionStore.impl.destroyDomain(handle);
    }

    public SharedSession createSharedSession(String sessionName) 
    throws SharedDataAccessException, OutOfSharedMemoryException {
        try {
            int sessionHandle = SharedSessionStore.impl.createSession(handle, sessionName);
            // INVALID_HANDLE (-1) means no session; for example, createSession returning -1 gives
            // null, while 5 gives a session with handle 5 named sessionName.
            if (sessionHandle == SharedSessionStore.INVALID_HANDLE) {
                return null;
            }
            return new SharedSession(this, sessionName, sessionHandle);
        } catch (SharedDataAccessExceptionImpl e) {
            throw new SharedDataAccessException("Domain '" + SharedSessionStore.displayName(name) + "' no longer exists", e);
        } catch (OutOfSharedMemoryExceptionImpl oom) {
            throw new OutOfSharedMemoryException("Not enough shared memory to create session for domain '" + SharedSessionStore.displayName(name) + "'", oom);
        }
    }

    public SharedSession getSharedSession(String sessionName)    
    throws SharedDataAccessException {
        try {
            int sessionHandle = SharedSessionStore.impl.getSession(handle, sessionName);
            if (sessionHandle == SharedSessionStore.INVALID_HANDLE) {
                return null;
            }
            return new SharedSession(this, sessionName, sessionHandle);
        } catch (SharedDataAccessExceptionImpl e) {
            throw new SharedDataAccessException("Domain '" + SharedSessionStore.displayName(name) + "' no longer exists", e);
        }
    }
 
    /**
     * Snapshots the session handles once. The returned read-only set's iterator makes a nameless
     * SharedSession per handle, and sessions added or destroyed afterwards are not reflected.
     */
    public Set<SharedSession> sessions() 
    throws SharedDataAccessException {
        try {
            final int[] handles = SharedSessionStore.impl.getSessionHandles(handle);
            return new AbstractSet<SharedSession>() {
                @Override
                public Iterator<SharedSession> iterator() {
                    return new Iterator<SharedSession>() {
                        private int idx = 0;
                        public boolean hasNext() { return (idx < handles.length); }
                        public SharedSession next() { return new SharedSession(SharedSessionDomain.this, handles[idx++]); }
                        public void remove() { throw new UnsupportedOperationException("remove not supported"); }
                    };
                }
                
                @Override
                public int size() {
                    return handles.length;
                }
            };
        }  catch (SharedDataAccessExceptionImpl e) {
            throw new SharedDataAccessException("Domain '" + SharedSessionStore.displayName(name) + "' no longer exists", e);
        }
    }
}
