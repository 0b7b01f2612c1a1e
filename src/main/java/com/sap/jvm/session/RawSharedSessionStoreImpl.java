/*
 * Adapts the package's session-store interface onto static calls of the JVM's internal session
 * classes. Domains, sessions and chunks are addressed by int handles, with a chunk addressed by
 * its session handle plus a chunk id, and each method passes these straight through. Only domain
 * creation converts the internal out-of-memory exception into the public one. The other methods
 * let the internal exception types reach their caller. Writing and reading content goes through
 * two private adaptors that bind a public callback to its chunk. Instances come only from Factory,
 * which first checks that the internal pool class can be loaded.
 */
package com.sap.jvm.session;

import com.sap.jvm.impl.session.DeserializationCallbackImpl;
import com.sap.jvm.impl.session.OutOfSharedMemoryExceptionImpl;
import com.sap.jvm.impl.session.SerializationCallbackImpl;
import com.sap.jvm.impl.session.SharedDataAccessExceptionImpl;
import com.sap.jvm.impl.session.SharedSessionChunkImpl;
import com.sap.jvm.impl.session.SharedSessionDomainImpl;
import com.sap.jvm.impl.session.SharedSessionImpl;
import com.sap.jvm.impl.session.SharedSessionStoreImpl;

import java.io.IOException;
import java.io.ObjectStreamClass;

/*
 * Delegates the session store operations to the JVM's internal com.sap.jvm.impl.session classes.
 */
class RawSharedSessionStoreImpl implements SharedSessionStoreImplInterface {
    /**
     * Keeps the class-presence check ahead of any instance; SharedSessionStore calls it during its
     * own static initialization and records anything it throws.
     */
    static class Factory {
        static SharedSessionStoreImplInterface createInstance() throws ClassNotFoundException {
            // Class.forName loads and initializes the class. A JVM without it fails here with
            // ClassNotFoundException, and a failing static initializer surfaces as
            // ExceptionInInitializerError, which SharedSessionStore unwraps to its cause.
            Class.forName("com.sap.jvm.impl.session.SharedPoolImpl"); // this might throw a ClassNotFoundException
            return new RawSharedSessionStoreImpl();
        }
    }

    /**
     * Private so that the only way to an instance is Factory, after the check above.
     */
    private RawSharedSessionStoreImpl() {}

    /**
     * SharedSessionStore treats a returned INVALID_HANDLE (-1) as no domain and returns null.
     */
    public int createDomain(String name)
    throws OutOfSharedMemoryException {
        try {
            return SharedSessionStoreImpl.createDomain(name);
        } catch (OutOfSharedMemoryExceptionImpl oom) {
            // SharedSessionStore.createSharedSessionDomain declares only the public exception and
            // has no catch, so the conversion must happen here; the domain name is kept in the
            // message.
            throw new OutOfSharedMemoryException("Not enough shared memory to create session domain '" + name + "'", oom);
        }
    }

    public int getDomain(String name) {
        return SharedSessionStoreImpl.getDomain(name);
    }

    /**
     * An unknown handle raises SharedDataAccessExceptionImpl, which SharedSessionDomain.getName
     * reports as a domain that no longer exists.
     */
    public String getDomainName(int domainHandle)
    throws SharedDataAccessExceptionImpl {
        return SharedSessionDomainImpl.getDomainName(domainHandle);
    }

    public int[] getDomainHandles() {
        return SharedSessionStoreImpl.getDomainHandles();
    }    

    public void destroyDomain(int domainHandle) {
        SharedSessionStoreImpl.destroyDomain(domainHandle);
    }

    /**
     * Returns a session handle within the domain, or INVALID_HANDLE, which SharedSessionDomain
     * turns into a null result.
     */
    public int createSession(int domainHandle, String name)
    throws SharedDataAccessExceptionImpl, OutOfSharedMemoryExceptionImpl {
        return SharedSessionDomainImpl.createSession(domainHandle, name);
    }

    public int getSession(int domainHandle, String name)
    throws SharedDataAccessExceptionImpl {
        return SharedSessionDomainImpl.getSession(domainHandle, name);
    }

    public String getSessionName(int sessionHandle)
    throws SharedDataAccessExceptionImpl {
        return SharedSessionImpl.getSessionName(sessionHandle);
    }

    public int[] getSessionHandles(int domainHandle)
    throws SharedDataAccessExceptionImpl {
        return SharedSessionDomainImpl.getSessionHandles(domainHandle);
    }

    /**
     * Needs the owning domain handle as well as the session handle; SharedSession.destroy supplies
     * it from its domain.
     */
    public void destroySession(int domainHandle, int sessionHandle) {
        SharedSessionDomainImpl.destroySession(domainHandle, sessionHandle);
    }

    public long getSessionCreationTime(int sessionHandle)
    throws SharedDataAccessExceptionImpl {
        return SharedSessionImpl.getCreationTime(sessionHandle);
    }

    public void setSessionCreationTime(int sessionHandle, long creationTime)
    throws SharedDataAccessExceptionImpl {
        SharedSessionImpl.setCreationTime(sessionHandle, creationTime);
    }

    public long getSessionTimeoutPeriod(int sessionHandle)
    throws SharedDataAccessExceptionImpl {
        return SharedSessionImpl.getTimeoutPeriod(sessionHandle);
    }


    public void setSessionTimeoutPeriod(int sessionHandle, long timeoutPeriod)
    throws SharedDataAccessExceptionImpl {
        SharedSessionImpl.setTimeoutPeriod(sessionHandle, timeoutPeriod);
    }

    public long getSessionExpirationTime(int sessionHandle)
    throws SharedDataAccessExceptionImpl {
        return SharedSessionImpl.getExpirationTime(sessionHandle);
    }

    public void setSessionExpirationTime(int sessionHandle, long expirationTime)
    throws SharedDataAccessExceptionImpl {
        SharedSessionImpl.setExpirationTime(sessionHandle, expirationTime);
    }

    public long getSessionTotalSize(int sessionHandle)
    throws SharedDataAccessExceptionImpl {
        return SharedSessionImpl.getTotalSize(sessionHandle);
    }

    /**
     * Every chunk call takes the session handle with the chunk id. INVALID_CHUNK_ID (-1) from
     * createChunk or getChunk makes SharedSession return null.
     */
    public int createChunk(int sessionHandle, String name)
    throws SharedDataAccessExceptionImpl, OutOfSharedMemoryExceptionImpl {
        return SharedSessionImpl.createChunk(sessionHandle, name);
    }

    public int getChunk(int sessionHandle, String name)
    throws SharedDataAccessExceptionImpl {
        return SharedSessionImpl.getChunk(sessionHandle, name);
    }

    public String getChunkName(int sessionHandle, int chunkId)
    throws SharedDataAccessExceptionImpl {
        return SharedSessionChunkImpl.getChunkName(sessionHandle, chunkId);
    }

    public int[] getChunkIds(int sessionHandle)
    throws SharedDataAccessExceptionImpl {
        return SharedSessionImpl.getChunkIds(sessionHandle);
    }

    public void destroyChunk(int sessionHandle, int chunkId) {
        SharedSessionImpl.destroyChunk(sessionHandle, chunkId);
    }

    public long getChunkSize(int sessionHandle, int chunkId)
    throws SharedDataAccessExceptionImpl {
        return SharedSessionChunkImpl.getChunkSize(sessionHandle, chunkId);
    }

    /**
     * Binds a public SerializationCallback to the chunk being written. Each hook the internal
     * serializer calls is forwarded with that chunk as an extra first argument.
     */
    private static class SerializationCallbackAdaptor implements SerializationCallbackImpl {
        private final SharedSessionChunk callbackChunk;
        private final SerializationCallback callback;

        SerializationCallbackAdaptor(SerializationCallback callback, SharedSessionChunk callbackChunk) {
            this.callback = callback;
            this.callbackChunk = callbackChunk;
        }

        public Object annotateClass(Class cl) {
            return callback.annotateClass(callbackChunk, cl);
        }

        public Object annotateProxyClass(Class cl) {
            return callback.annotateProxyClass(callbackChunk, cl);
        }

        public Object replaceObject(Object obj) {
            return callback.replaceObject(callbackChunk, obj);
        }
    }

    /**
     * A fresh adaptor per write binds this call's callback and chunk; exceptions from the internal
     * store, IOException included, pass through unchanged.
     */
    public void setChunkContent(int sessionHandle, int chunkId, Object content, SerializationCallback callback, SharedSessionChunk callbackChunk)
    throws SharedDataAccessExceptionImpl, OutOfSharedMemoryExceptionImpl, IOException {
        SharedSessionChunkImpl.setContent(sessionHandle, chunkId, content, 
                                          new SerializationCallbackAdaptor(callback,callbackChunk));
    }

    /**
     * Counterpart for reads: class, proxy-class and object resolution go to the public callback
     * together with the chunk being read.
     */
    private static class DeserializationCallbackAdaptor implements DeserializationCallbackImpl {
        private final SharedSessionChunk callbackChunk;
        private final DeserializationCallback callback;

        DeserializationCallbackAdaptor(DeserializationCallback callback, SharedSessionChunk callbackChunk) {
            this.callback = callback;
            this.callbackChunk = callbackChunk;
        }

        public Class resolveClass(ObjectStreamClass desc, Object annotation)
        throws ClassNotFoundException, IOException {
            return callback.resolveClass(callbackChunk, desc, annotation);
        }

        public Object resolveObject(Object obj) {
            return callback.resolveObject(callbackChunk, obj);
        }

        public Class resolveProxyClass(String[] interfaces, Object annotation)
        throws ClassNotFoundException, IOException {
            return callback.resolveProxyClass(callbackChunk, interfaces, annotation);
        }

        /**
         * The internal deserializer's back-delegation callback is forwarded to the chunk, not to
         * the public callback.
         */
        public void setBackDelegationCallback(DeserializationCallbackImpl backDelegationCallback) {
            callbackChunk.setBackDelegationCallback(backDelegationCallback);
        }
    }


    /**
     * Deserializes through a fresh adaptor and may throw ClassNotFoundException or IOException, as
     * the callback's resolve methods may.
     */
    public Object getChunkContent(int sessionHandle, int chunkId, DeserializationCallback callback, 
                                  SharedSessionChunk callbackChunk)
    throws SharedDataAccessExceptionImpl, IOException, ClassNotFoundException {
        return SharedSessionChunkImpl.getContent(sessionHandle, chunkId, new DeserializationCallbackAdaptor(callback,callbackChunk));
    }
}
