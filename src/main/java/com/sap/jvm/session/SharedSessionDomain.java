package com.sap.jvm.session;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A domain for shared sessions.
 * 
 */
public class SharedSessionDomain {
  private String name;
  private final int handle;

  /**
   * Used for domains known by handle only; the name is loaded lazily on the first getName call.
   */
  SharedSessionDomain(int handle) {
    this.handle = handle;
  }
  
  SharedSessionDomain(String name, int handle) {
    this.name = name;
    this.handle = handle;
  }
  
  /**
   * @return name
   * @throws SharedDataAccessException in case of an issue accessing the shared memory
   */
  public String getName() throws SharedDataAccessException {
    // Fetched from the store on first use and cached. A failed lookup throws before assigning, so
    // the next call tries again.
    if (name == null) {
      name = SharedSessionStore.impl.getDomainName(handle);
    }
    return name;
  }
  
  int getHandle() {
    return handle;
  }

  /**
   * Destroys the corresponding shared session domain. The handle becomes invalid after this call.
   */
  public void destroy() {
    // Session handles obtained from this domain must not be used after the domain is destroyed.
    SharedSessionStore.impl.destroyDomain(this.handle);
  }

  /**
   * creates a shared session with the given name
   * @param sessionName the session name
   * @return crated session
   * @throws SharedDataAccessException in case of an issue accessing the store
   * @throws OutOfSharedMemoryException if the domain ran out of shared memory
   */
  public SharedSession createSharedSession(String sessionName) 
      throws SharedDataAccessException, OutOfSharedMemoryException {
    int sessionHandle = SharedSessionStore.impl.createSession(this.handle, sessionName);
    // -1 from the store means no session was created; callers get null instead of an exception.
    if (sessionHandle == -1) {
      return null;
    }
    return new SharedSession(this, sessionName, sessionHandle);
  }

  /**
   * gets shared session by name
   * @param sessionName the session name
   * @return retrieved shared session or <code>null</code> if no session was found
   * @throws SharedDataAccessException in case of an issue accessing the shared memory
   */
  public SharedSession getSharedSession(String sessionName) throws SharedDataAccessException {
    int sessionHandle = SharedSessionStore.impl.getSession(this.handle, sessionName);
    // -1 from the store means no session exists with this name.
    if (sessionHandle == -1) {
      return null;
    }
    return new SharedSession(this, sessionName, sessionHandle);
  }
  
  public Set<SharedSession> sessions() throws SharedDataAccessException {
    // The handles are read once here. The returned set does not reflect sessions created or
    // destroyed later.
    final int[] handles = SharedSessionStore.impl.getSessionHandles(this.handle);
    
    return new AbstractSet<SharedSession>() {

      @Override
      public Iterator<SharedSession> iterator() {
        return new Iterator<SharedSession>() {

          private int idx = 0;
          
          @Override
          public boolean hasNext() {
            return idx < handles.length;
          }

          @Override
          public SharedSession next() {
            // Sessions obtained by iteration carry no name; each one fetches its name from the
            // store on demand.
            return new SharedSession(SharedSessionDomain.this, handles[idx++]);
          }

          @Override
          public void remove() {
            throw new UnsupportedOperationException("remove not supported");
          }
          
        };
      }

      @Override
      public int size() {
        return handles.length;
      }
      
    };
  }
}
