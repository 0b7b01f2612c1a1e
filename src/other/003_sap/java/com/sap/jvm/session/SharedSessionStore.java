/*
 * Provides the single entry point to the shared session store. Static initialization tries to
 * create the raw implementation. If that fails, the throwable is remembered, impl and the instance
 * stay null, and getInstance later reports the cause as an UnsupportedOperationException. Once
 * obtained, the instance creates, finds and lists domains, mapping INVALID_HANDLE to null.
 */
package com.sap.jvm.session;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

public class SharedSessionStore {
    static final int INVALID_HANDLE = -1;
    static final int INVALID_CHUNK_ID = -1;
    /**
     * Must be declared before impl. Static initializers run in text order, so if placed later, its
     * null initializer would overwrite the throwable recorded by createSharedSessionStoreImpl.
     */
    private static Throwable thrownByClinit = null;
    static final SharedSessionStoreImplInterface impl = createSharedSessionStoreImpl();
    /**
     * Declared after impl because createSharedSessionStore reads it; it is null whenever impl is
     * null.
     */
    private static final SharedSessionStore theInstance = createSharedSessionStore();

    public static SharedSessionStore getInstance() 
    throws UnsupportedOperationException {
        // The permission check runs first, so callers without the permission fail there even where
        // the store is unavailable.
        SessionPermission.checkPermission(SessionPermission.SESSION_STORE_PERMISSION);
        if (theInstance == null) {               
            // Classes that could not be found or defined mean the store does not exist on this
            // JVM. An UnsupportedOperationException from initialization means the store is
            // disabled. Anything else is attached as the cause.
            if (thrownByClinit instanceof ClassNotFoundException || thrownByClinit instanceof NoClassDefFoundError) {
                throw new UnsupportedOperationException("Shared Session Store only available on SAP JVM");
            } else if (thrownByClinit instanceof UnsupportedOperationException) {
                throw new UnsupportedOperationException("Shared Session Store not enabled, please set -Xjvmx or -XX:+EnableSharedSessionStore");
            } else {
                throw new UnsupportedOperationException("Shared Session Store initialization failed", thrownByClinit);
            }
        }
        return theInstance;
    }

    private static SharedSessionStoreImplInterface createSharedSessionStoreImpl() {
        try {
            return RawSharedSessionStoreImpl.Factory.createInstance();
        } catch (Throwable t) {
            // Unwrapping lets getInstance recognise an UnsupportedOperationException thrown by the
            // internal class's static initializer.
            if (t instanceof ExceptionInInitializerError) {
                t = t.getCause();
            }
            thrownByClinit = t;
            return null;
        }    
    }

    private static SharedSessionStore createSharedSessionStore() {
        if (SharedSessionStore.impl == null) {
            return null;
        } else {
            return new SharedSessionStore();
        }
    }
    private SharedSessionStore() {
    }

    public SharedSessionDomain createSharedSessionDomain(String name) 
    throws OutOfSharedMemoryException {
        // createDomain already converts the internal out-of-memory exception, so nothing is caught
        // here.
        int domainHandle = impl.createDomain(name);
        if (domainHandle == INVALID_HANDLE) {
            return null;
        } else {
            return new SharedSessionDomain(name, domainHandle);
        }
    }

    public SharedSessionDomain getSharedSessionDomain(String name) {
        int domainHandle = impl.getDomain(name);
        if (domainHandle == INVALID_HANDLE) {
            return null;
        } else {
            return new SharedSessionDomain(name, domainHandle);
        }
    }

    /**
     * Snapshots the domain handles at call time. Each iteration step makes a new nameless
     * SharedSessionDomain, and the set cannot be modified.
     */
    public Set<SharedSessionDomain> sessionDomains() {
        final int[] handles = impl.getDomainHandles();
        return new AbstractSet<SharedSessionDomain>() {
            @Override
            public Iterator<SharedSessionDomain> iterator() {
                return new Iterator<SharedSessionDomain>() {
                    private int idx = 0;
                    public boolean hasNext() { return (idx < handles.length); }
                    public SharedSessionDomain next() { return new SharedSessionDomain(handles[idx++]); }
                    public void remove() { throw new UnsupportedOperationException("remove not supported"); }
                };
            }
            
            @Override
            public int size() {
                return handles.length;
            }
        };
    }

    /**
     * Keeps error messages readable when a wrapper's name was never fetched.
     */
    static String displayName(String name) {
        if (name == null) {
            return "<unknown>";
        } else {
            return name;
        }
    }
}
