package com.sap.jvm.session;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Handle for a shared session
 * 
 */
public class SharedSession {
  private final SharedSessionDomain domain;
  /**
   * Null until getName fetches it from the store, for sessions created by handle only.
   */
  String name;
  private final int handle;
  
  /**
   * Used for sessions found by handle; the name is loaded lazily on the first getName call.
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
  
  /**
   * Returns the domain to which the session belongs to
   * @return the corresponding domain
   */
  public SharedSessionDomain getDomain() {
    return domain;
  }
  
  /**
   * @return session name
   * @throws SharedDataAccessException in case of an issue accessing the shared memory
   */
  public String getName()  throws SharedDataAccessException {
    // Fetched from the store on first use and cached. A failed lookup throws before assigning, so
    // the next call tries again.
    if (name == null) {
      name = SharedSessionStore.impl.getSessionName(handle);
    }
    return name;
  }
  
  int getHandle() {
    return handle;
  }

  /**
   * @return the session expiration time
   * @throws SharedDataAccessException in case of an issue accessing the shared memory
   */
  public long getExpirationTime()  throws SharedDataAccessException {
    return SharedSessionStore.impl.getSessionExpirationTime(handle);
  }
  
  /**
   * set the session expiration time
   * @param expirationTime the expiration time
   * @throws SharedDataAccessException in case of an issue accessing the shared memory
   */
  public void setExpirationTime(long expirationTime)  throws SharedDataAccessException {
    SharedSessionStore.impl.setSessionExpirationTime(handle, expirationTime);
  }
  
  /**
   * @return the creation time of the session
   * @throws SharedDataAccessException in case of an issue accessing the shared memory
   */
  public long getCreationTime()  throws SharedDataAccessException {
    return SharedSessionStore.impl.getSessionCreationTime(handle);
  }
  
  /**
   * set the session creation time
   * @param creationTime the creation time
   * @throws SharedDataAccessException in case of an issue accessing the shared memory
   */
  public void setCreationTime(long creationTime)  throws SharedDataAccessException {
    SharedSessionStore.impl.setSessionCreationTime(handle, creationTime);
  }
  
  /**
   * @return the session timeout period
   * @throws SharedDataAccessException in case of an issue accessing the shared memory
   */
  public long getTimeoutPeriod()  throws SharedDataAccessException {
    return SharedSessionStore.impl.getSessionTimeoutPeriod(handle);
  }
  
  /**
   * set the timeout period
   * @param timeoutPeriod the timeout period
   * @throws SharedDataAccessException in case of an issue accessing the shared memory
   */
  public void setTimeoutPeriod(long timeoutPeriod)  throws SharedDataAccessException {
    SharedSessionStore.impl.setSessionTimeoutPeriod(handle, timeoutPeriod);
  }

  /**
   * Return session shared memory allocation total size
   * @return total size or <code>-1</code> if unknown
   * @throws SharedDataAccessException in case of an issue accessing the shared memory
   */
  public long getTotalSize()  throws SharedDataAccessException {
    return SharedSessionStore.impl.getSessionTotalSize(handle);
  }

  /**
   * Destroys the corresponding shared session. The handle becomes invalid after this call.
   */
  public void destroy() {
    // Needs both the domain handle and the session handle. Chunk and session handles taken from
    // this session must not be used afterwards.
    SharedSessionStore.impl.destroySession(domain.getHandle(), handle);
  }

  /**
   * creates a shared session chunk
   * @param chunkName the chunk name
   * @return created shared session chunk
   * @throws SharedDataAccessException in case of an issue accessing the shared memory
   * @throws OutOfSharedMemoryException if no more shared memory is available
   */
  public SharedSessionChunk createSharedSessionChunk(String chunkName) 
      throws SharedDataAccessException, OutOfSharedMemoryException {
    // -1 from the store means no chunk was created; callers get null instead of an exception.
    int chunkId = SharedSessionStore.impl.createChunk(handle, chunkName);
    if (chunkId == -1) {
      return null;
    }
    return new SharedSessionChunk(this, chunkName, chunkId);
  }

  /**
   * gets a shared session chunk by name
   * @param chunkName the chunk name
   * @return obtained shared session chunk or <code>null</code> if no chunk was found
   * @throws SharedDataAccessException in case of an issue accessing the shared memory
   */
  public SharedSessionChunk getSharedSessionChunk(String chunkName) throws SharedDataAccessException {
    // -1 from the store means no chunk exists with this name.
    int chunkId = SharedSessionStore.impl.getChunk(handle, chunkName);
    if (chunkId == -1) {
      return null;
    }
    return new SharedSessionChunk(this, chunkName, chunkId);
  }
  
  public Set<SharedSessionChunk> chunks() throws SharedDataAccessException {
    // The ids are read once here. The returned set does not reflect chunks created or destroyed
    // later.
    final int[] ids = SharedSessionStore.impl.getChunkIds(handle);
    
    return new AbstractSet<SharedSessionChunk>() {

      @Override
      public Iterator<SharedSessionChunk> iterator() {
        return new Iterator<SharedSessionChunk>() {

          private int idx = 0;
          
          @Override
          public boolean hasNext() {
            return idx < ids.length;
          }

          @Override
          public SharedSessionChunk next() {
            // Chunks obtained by iteration carry no name; each one fetches its name from the store
            // on demand.
            return new SharedSessionChunk(SharedSession.this, ids[idx++]);
          }

          @Override
          public void remove() {
            // The set is a read-only view; chunks are removed through SharedSessionChunk.destroy.
            throw new UnsupportedOperationException("remove not supported");
          }
          
        };
      }

      @Override
      public int size() {
        return ids.length;
      }
      
    };
  }  
}
