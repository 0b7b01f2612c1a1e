package com.sap.jvm.session;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.Set;

/**
 * Class representing the HTTP Session Store where
 * information of HTTP Sessions is stored. An HTTP Application using
 * this API can store Session data of multiple sessions in the session store.
 *
 * An existing Shared Session Store can be retrieved by calling {@link #getInstance()}.
 */

public class SharedSessionStore {


    //
    // The implementation class is looked up via Services provider lookup
    //
    static
        final
            SharedSessionStoreImplInterface
                    impl;

    /**
     * Service providers within this library are required to have a no-argument constructor.
     * They are instantiated by the {@link java.util.ServiceLoader} from the service file,
     * i.e. the file META-INF/services/com.sap.jvm.session.SharedSessionStoreImplInterface which is
     * part of the provider jar file. The first provider found is used.
     */
    static
    {
        // Only the first provider found is used and later ones are ignored. A faulty service file
        // makes the iterator throw ServiceConfigurationError, which here fails class
        // initialization.
        ServiceLoader<SharedSessionStoreImplInterface> sl = ServiceLoader.load(SharedSessionStoreImplInterface.class);
        SharedSessionStoreImplInterface s = null;
        Iterator<SharedSessionStoreImplInterface> iter = sl.iterator();
        if (iter.hasNext())
        {
            SharedSessionStoreImplInterface ssii = iter.next();
            s = ssii;
        }
        // Null when no provider is found; createSharedSessionStore then leaves the store disabled.
        impl = s;
    }


    // Marker for invalid handle
    static final int INVALID_HANDLE = -1;

    /**
     * Public marker for a chunk id that does not identify any chunk.
     */
    public static final int INVALID_CHUNK_ID = -1;


    /**
     * There is just one shared session store global in the JVM
     */
    private static
        final
            SharedSessionStore
                            theInstance;


    /**
     * Must stay after the block that sets impl, because static initializers run in text order and
     * createSharedSessionStore reads impl.
     */
    static
    {
        theInstance = createSharedSessionStore();
    }


    /**
     * Gets the Shared Session Store global in the JVM
     *
     * @return The Session Store object for this JVM
     *
     * @throws UnsupportedOperationException
     *      if the Shared Session Store is not enabled
     */
    public static SharedSessionStore getInstance()
            throws UnsupportedOperationException
    {
        // The permission check runs before the enabled check, so it applies even when no store
        // exists.
        SessionPermission.checkPermission(SessionPermission.SESSION_STORE_PERMISSION);
        // Null only when no provider was found at class initialization.
        if (theInstance == null) {
            throw new UnsupportedOperationException("Shared Session Store is not enabled");
        }
        return theInstance;
        
    }
    
    /*
     * Called during static initialization
     */
    private static
    SharedSessionStore createSharedSessionStore() {
        if (impl == null) {
            return null;
        }
        return new SharedSessionStore();
    }

    /**
     * Private so that theInstance is the only store in the JVM.
     */
    private
    SharedSessionStore() {}


    /**
     * Creates a Session Domain on the Shared Session Store with the
     * specified Application qualified name.
     *
     * @param name      The qualified name of a Session Domain to be created.
     *
     * @return The Session Domain object
     *
     * @throws OutOfSharedMemoryException
     *      if there is no memory
     */
    public
    SharedSessionDomain createSharedSessionDomain(String name)
            throws OutOfSharedMemoryException
    {
        // A handle of INVALID_HANDLE (-1) gives a null result rather than an exception.
        int domainHandle = impl.createDomain(name);
        if (domainHandle == INVALID_HANDLE) {
            return null;
        }
        return new SharedSessionDomain (name, domainHandle);
    }

    /**
     * Gets a Session Domain with the specified Application qualified name.
     *
     * @param name   The qualified name of a Session Domain to be retrieved.
     *
     * @return The Session Domain object,
     *      or <code>null</code> if no such object exists
     */
    public
    SharedSessionDomain getSharedSessionDomain(String name)
    {
        int domainHandle = impl.getDomain(name);
        if (domainHandle == INVALID_HANDLE) {
            return null;
        }
        return new SharedSessionDomain (name, domainHandle);
    }


    /**
     * Returns a set of all active Session Domains in the Session Store.
     *
     * @return a set of Session Domain objects
     */
    public
    Set<SharedSessionDomain> sessionDomains()
    {
        // Handles are read once here. The returned set is a snapshot and does not follow domains
        // created or destroyed later.
        final
                int[]
                    handles = impl.getDomainHandles();

        return
            new AbstractSet<SharedSessionDomain>() {
                  public Iterator<SharedSessionDomain> iterator() {
                      return new Iterator<SharedSessionDomain>() {
                                private int idx = 0;
                                public boolean hasNext() {
                                                            return
                                                                idx < handles.length;
                                                         }
                                public SharedSessionDomain next() {
                                                            return
                                                                new SharedSessionDomain(handles[idx++]);
                                                         }
                                // Removal is refused, so the set cannot be changed through its
                                // iterator or through AbstractSet's remove methods.
                                public void remove() {
                                                            throw new UnsupportedOperationException("remove not supported");
                                                     }
                     };
                  }
                  // Size comes from the snapshot, never from a fresh query of the provider.
                  public int size() {
                                        return handles.length;
                                    }
            };

    }



    /**
     * Creates a Session Domain with the specified Application qualified name.
     *
     * @param name
     *      The qualified name of a Session Domain to be created.
     *
     * @return The unique session domain ID
     *
     * @throws OutOfSharedMemoryException
     *      if there is no memory
     */
    public static
    int createDomain(String name)
            throws OutOfSharedMemoryException
    {
        SessionPermission.checkPermission(SessionPermission.SESSION_STORE_PERMISSION);
        // TODO check name for validity as qualified name
        return impl.createDomain(name);
    }


    /**
     * Gets a Session Domain with the specified Application qualified name.
     *
     * @param name
     *      The qualified name of a Session Domain to be retrieved.
     *
     * @return The unique session domain ID,
     *      or {@link #INVALID_HANDLE} if no such object exists.
     */
    public static
    int getDomain(String name)
    {
        SessionPermission.checkPermission(SessionPermission.SESSION_STORE_PERMISSION);
        // Returns the provider's raw handle, where INVALID_HANDLE means no domain has that name.
        return impl.getDomain(name);
    }


    /**
     * Returns an array of all active Session Domains in the Session Store.
     *
     * @return The unique session domain IDs of all Session Domains in the Session Store
     */
    public static
    int[] getDomainHandles()
    {
        SessionPermission.checkPermission(SessionPermission.SESSION_STORE_PERMISSION);
        return impl.getDomainHandles();
    }


    /**
     * Destroys all Session Data associated with the specified unique session domain ID
     * and removes all memory occupied in the Session Store.
     * All Session Data associated with this Session Domain will be
     * destroyed and the Session Domain will be destroyed.
     *
     * @param domainHandle
     *      The session domain ID
     */
    public static
    void destroyDomain(int domainHandle)
    {
        SessionPermission.checkPermission(SessionPermission.SESSION_STORE_PERMISSION);
        impl.destroyDomain(domainHandle);
    }

    static
    String displayName(String name)
    {
        // Substitutes a placeholder so callers can print a null name.
        if (name == null) return "<unknown>";
        else return name;
    }

}
