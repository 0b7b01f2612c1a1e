/*
 * Implements the session store interface. Domains live in a raw hash map inside the one raw
 * session store, and they are created and removed here under the store handle's lock. Session and
 * chunk calls are passed through to SharedSessionDomainImpl, SharedSessionImpl and
 * SharedSessionChunkImpl. Chunk names form a store-wide list of raw strings whose index is the
 * chunk id. Two local concurrent maps mirror that list so that repeat lookups skip the lock. The
 * static fields must keep their order, because getRawSessionStore reads sessionStoreHandle during
 * class initialization.
 */
package com.sap.jvm.impl.session;

import com.sap.jvm.impl.session.raw.RawAddressArray;
import com.sap.jvm.impl.session.raw.RawDomain;
import com.sap.jvm.impl.session.raw.RawHashMap;
import com.sap.jvm.impl.session.raw.RawSessionStore;
import com.sap.jvm.impl.session.raw.RawString;
import com.sap.jvm.session.DeserializationCallback;
import com.sap.jvm.session.DeserializationCallbackInterface;
import com.sap.jvm.session.OutOfSharedMemoryException;
import com.sap.jvm.session.SerializationCallback;
import com.sap.jvm.session.SerializationCallbackInterface;
import com.sap.jvm.session.SharedDataAccessException;
import com.sap.jvm.session.SharedSessionChunk;
import com.sap.jvm.session.SharedSessionStoreImplInterface;

import java.io.IOException;
import java.io.ObjectStreamClass;
import java.util.concurrent.ConcurrentHashMap;

public class SharedSessionStoreImpl implements SharedSessionStoreImplInterface {

	private static final RawString rawStringKlass = RawString.klass();
	private static final RawSessionStore rawSessionStoreKlass = RawSessionStore.klass();
	private static final RawHashMap rawHashMapKlass = RawHashMap.klass();
	private static final RawDomain rawDomainKlass = RawDomain.klass();
	private static final RawAddressArray rawAddressArrayKlass = RawAddressArray.klass();

	private static final int sessionStoreHandle = SharedPoolImpl.getSessionStoreHandle();
	/**
	 * Resolved once when the class is initialized. If this fails, the class does not initialize.
	 */
	private static final long rawSessionStore = getRawSessionStore();

	public int createDomain(String name) throws OutOfSharedMemoryException {
		SharedPoolImpl.lockHandle(sessionStoreHandle);
		try {
			long rawDomainMap = rawSessionStoreKlass.getDomainMap(rawSessionStore);
			// A name that is already in the map makes createDomain return -1 instead of replacing
			// the existing domain.
			long rawDomain = rawHashMapKlass.get(rawDomainMap, name);
			if (rawDomain != 0L) {
				return -1;
			}
			rawDomain = rawDomainKlass.create(name);
			// inMap records whether the map put succeeded. On a later failure the rollback then
			// removes the entry only if it was added, before freeing the domain and rethrowing.
			boolean inMap = false;
			try{
				rawHashMapKlass.put(rawDomainMap, rawDomain);
				inMap = true;
				SharedPoolImpl.putItem(rawDomain);
			} catch (OutOfSharedMemoryException e) {
				if (inMap) {
					rawHashMapKlass.remove(rawDomainMap, rawDomain);
				}
				rawDomainKlass.destroy(rawDomain);
				throw e;
			}
			// The handle is read only after putItem has succeeded.
			return rawDomainKlass.getHandle(rawDomain);
		} finally {
			SharedPoolImpl.unlockHandle(sessionStoreHandle);
		}
	}

	public int getDomain(String name) {
		SharedPoolImpl.lockHandle(sessionStoreHandle);
		try {
			long rawDomainMap = rawSessionStoreKlass.getDomainMap(rawSessionStore);
			long rawDomain = rawHashMapKlass.get(rawDomainMap, name);
			if (rawDomain == 0L) {
				return -1;
			}
			return rawDomainKlass.getHandle(rawDomain);
		} finally {
			SharedPoolImpl.unlockHandle(sessionStoreHandle);
		}
	}

	public String getDomainName(int domainHandle) throws SharedDataAccessException {
		return SharedSessionDomainImpl.getDomainName(domainHandle);
	}

	/**
	 * Returns whatever handles getAllHandles reports for the domain map, read under the store
	 * lock.
	 */
	public int[] getDomainHandles() {
		SharedPoolImpl.lockHandle(sessionStoreHandle);
		try {
			return rawHashMapKlass.getAllHandles(rawSessionStoreKlass.getDomainMap(rawSessionStore));
		} finally {
			SharedPoolImpl.unlockHandle(sessionStoreHandle);
		}
	}

	/**
	 * Destroys the sessions first, without the store lock. Any access failure there abandons the
	 * call before the domain itself is touched.
	 */
	public void destroyDomain(int domainHandle) {
		try {
			int[] sessions = SharedSessionDomainImpl.getSessionHandles(domainHandle);
			for (int sessionHandle : sessions) {
				SharedSessionDomainImpl.destroySession(domainHandle, sessionHandle);
			}
		} catch (SharedDataAccessException e) {
			return;
		}

		long rawDomainToDelete = 0L;
		SharedPoolImpl.lockHandle(sessionStoreHandle);
		try {
			long rawDomainMap = rawSessionStoreKlass.getDomainMap(rawSessionStore);
			// getItem can throw here for a handle that is already gone, in which case the method
			// returns without changes.
			long rawDomain = SharedPoolImpl.getItem(domainHandle, 2);
			// Only the caller whose remove returns true goes on to free the domain, so a domain
			// already taken out of the map is not destroyed twice through this path.
			if (rawHashMapKlass.remove(rawDomainMap, rawDomain)) {
				rawDomainToDelete = rawDomain;
			}
		} catch (SharedDataAccessException e) {
			return;
		} finally {
			SharedPoolImpl.unlockHandle(sessionStoreHandle);
		}
		// Unregistering and freeing happen under the domain's own lock, after the store lock is
		// released, so the two locks are not held together.
		if (rawDomainToDelete != 0L) {
			SharedPoolImpl.lockHandle(domainHandle);
			try {
				SharedPoolImpl.removeItem(rawDomainToDelete, domainHandle);
				rawDomainKlass.destroy(rawDomainToDelete);
			} finally {
				SharedPoolImpl.unlockHandle(domainHandle);
			}
		}
	}

	public int createSession(int domainHandle, String name)
	throws SharedDataAccessException, OutOfSharedMemoryException {
		return SharedSessionDomainImpl.createSession(domainHandle, name);
	}

	public int getSession(int domainHandle, String name)
		throws SharedDataAccessException {
		return SharedSessionDomainImpl.getSession(domainHandle, name);
	}

	public String getSessionName(int sessionHandle) throws SharedDataAccessException {
		return SharedSessionImpl.getSessionName(sessionHandle);
	}

	public int[] getSessionHandles(int domainHandle)
	throws SharedDataAccessException {
		return SharedSessionDomainImpl.getSessionHandles(domainHandle);
	}

	public void destroySession(int domainHandle, int sessionHandle) {
		SharedSessionDomainImpl.destroySession(domainHandle, sessionHandle);
	}

	public long getSessionCreationTime(int sessionHandle)
	throws SharedDataAccessException {
		return SharedSessionImpl.getCreationTime(sessionHandle);
	}

	public void setSessionCreationTime(int sessionHandle, long creationTime)
	throws SharedDataAccessException {
		SharedSessionImpl.setCreationTime(sessionHandle, creationTime);
	}

	public long getSessionTimeoutPeriod(int sessionHandle)
		throws SharedDataAccessException {
		return SharedSessionImpl.getTimeoutPeriod(sessionHandle);
	}

	public void setSessionTimeoutPeriod(int sessionHandle, long timeoutPeriod)
	throws SharedDataAccessException {
		SharedSessionImpl.setTimeoutPeriod(sessionHandle, timeoutPeriod);
	}

	public long getSessionExpirationTime(int sessionHandle)
		throws SharedDataAccessException {
		return SharedSessionImpl.getExpirationTime(sessionHandle);
	}

	public void setSessionExpirationTime(int sessionHandle, long expirationTime)
		throws SharedDataAccessException {
		SharedSessionImpl.setExpirationTime(sessionHandle, expirationTime);
	}

	public long getSessionTotalSize(int sessionHandle)
		throws SharedDataAccessException {
		return SharedSessionImpl.getTotalSize(sessionHandle);
	}

	public int createChunk(int sessionHandle, String name)
		throws SharedDataAccessException, OutOfSharedMemoryException {
		return SharedSessionImpl.createChunk(sessionHandle, name);
	}

	public int getChunk(int sessionHandle, String name)
		throws SharedDataAccessException {
		return SharedSessionImpl.getChunk(sessionHandle, name);
	}

	public String getChunkName(int sessionHandle, int chunkId) throws SharedDataAccessException {
		return SharedSessionChunkImpl.getChunkName(sessionHandle, chunkId);
	}

	public int[] getChunkIds(int sessionHandle)
		throws SharedDataAccessException {
		return SharedSessionImpl.getChunkIds(sessionHandle);
	}

	public void destroyChunk(int sessionHandle, int chunkId) {
		SharedSessionImpl.destroyChunk(sessionHandle, chunkId);
	}

	public long getChunkSize(int sessionHandle, int chunkId)
		throws SharedDataAccessException {
		return SharedSessionChunkImpl.getChunkSize(sessionHandle, chunkId);
	}

	/**
	 * Binds a chunk so that each serialization callback receives it as its first argument. Apart
	 * from that binding, every call is passed through unchanged.
	 */
	private static class SerializationCallbackAdaptor implements SerializationCallbackInterface {
		SerializationCallbackAdaptor(SerializationCallback callback, SharedSessionChunk callbackChunk) {
			this.callback = callback;
			this.callbackChunk = callbackChunk;
		}
		public Object annotateClass(Class<?> cl) {
			return callback.annotateClass(callbackChunk, cl);
		}
		public Object annotateProxyClass(Class<?> cl) {
			return callback.annotateProxyClass(callbackChunk, cl);
		}
		public Object replaceObject(Object obj) {
			return callback.replaceObject(callbackChunk, obj);
		}
		private final SharedSessionChunk callbackChunk;
		private final SerializationCallback callback;
	}

	public void setChunkContent(int sessionHandle, int chunkId, Object content
			, SerializationCallback callback, SharedSessionChunk callbackChunk)
	throws SharedDataAccessException, OutOfSharedMemoryException, IOException
	{
		SharedSessionChunkImpl.setContent(sessionHandle, chunkId, content
				, new SerializationCallbackAdaptor(callback, callbackChunk));
	}

	private static class DeserializationCallbackAdaptor implements DeserializationCallbackInterface {
		DeserializationCallbackAdaptor(DeserializationCallback callback, SharedSessionChunk callbackChunk) {
			this.callback = callback;
			this.callbackChunk = callbackChunk;
		}
		public Class<?> resolveClass(ObjectStreamClass desc, Object annotation)
		throws ClassNotFoundException, IOException {
			return callback.resolveClass(callbackChunk, desc, annotation);
		}
		public Object resolveObject(Object obj) {
			return callback.resolveObject(callbackChunk, obj);
		}
		public Class<?> resolveProxyClass(String[] interfaces, Object annotation)
		throws ClassNotFoundException, IOException {
			return callback.resolveProxyClass(callbackChunk, interfaces, annotation);
		}
		/**
		 * This call goes to the bound chunk, not to the wrapped callback.
		 */
		public void setBackDelegationCallback(DeserializationCallbackInterface backDelegationCallback) {
			callbackChunk.setBackDelegationCallback(backDelegationCallback);
		}
		private final SharedSessionChunk callbackChunk;
		private final DeserializationCallback callback;
	}

	public Object getChunkContent(int sessionHandle, int chunkId
			, DeserializationCallback callback, SharedSessionChunk callbackChunk)
	throws SharedDataAccessException, IOException, ClassNotFoundException {
		return SharedSessionChunkImpl.getContent(sessionHandle, chunkId
				, new DeserializationCallbackAdaptor(callback, callbackChunk));
	}

	/**
	 * Local caches of the name list: name to id, and id to name. They are created with capacity
	 * 10, load factor 1.0 and concurrency level 1.
	 */
	private static ConcurrentHashMap<String, Integer> chunkIds = new ConcurrentHashMap<String, Integer>(10, 1.0f, 1);
	private static ConcurrentHashMap<Integer, String> chunkNames = new ConcurrentHashMap<Integer, String>(10, 1.0f, 1);

	/**
	 * Returns the store-wide id for a name, adding the name to the store if it is new.
	 */
	public static int lookupChunkId(String chunkName) throws OutOfSharedMemoryException {

		Integer chunkId = chunkIds.get(chunkName);
		if (chunkId != null) {
			return chunkId.intValue();
		}

		// On a cache miss, the whole raw name list is reloaded under the store lock. This picks up
		// names added since the caches were filled.
		SharedPoolImpl.lockHandle(sessionStoreHandle);
		try {

			int numChunkNames = rawSessionStoreKlass.getNumChunkNames(rawSessionStore);
			long rawChunkNames = rawSessionStoreKlass.getChunkNames(rawSessionStore);
			for (int i = 0; i < numChunkNames; i++) {
				long rawChunkName = rawAddressArrayKlass.get(rawChunkNames, i);
				String chunkNameAsString = rawStringKlass.asJavaString(rawChunkName);
				// putIfAbsent keeps entries that are already cached and only adds ones that are
				// missing.
				chunkIds.putIfAbsent(chunkNameAsString, i);
				chunkNames.putIfAbsent(i, chunkNameAsString);
			}

			// The name is checked again under the lock. Two threads in this class that miss at the
			// same time therefore cannot both append the same name.
			chunkId = chunkIds.get(chunkName);
			if (chunkId != null) {
				return chunkId.intValue();
			}

			// Appends the name to the raw list and caches whatever id addChunkName returns. For
			// example, with a stored list of "a" and "b", looking up "c" first caches a→0 and b→1
			// and then adds "c".
			chunkId = rawSessionStoreKlass.addChunkName(rawSessionStore, chunkName);
			chunkIds.put(chunkName, chunkId);
			chunkNames.put(chunkId, chunkName);
		} finally {
			SharedPoolImpl.unlockHandle(sessionStoreHandle);
		}
		return chunkId.intValue();
	}



	/**
	 * Returns the name for a chunk id. It throws SharedDataAccessException for an id at or past
	 * the stored count.
	 */
	public static String lookupChunkName(int chunkId) throws SharedDataAccessException {

		String chunkName = chunkNames.get(chunkId);
		if (chunkName != null) {
			return chunkName;
		}

		SharedPoolImpl.lockHandle(sessionStoreHandle);
		try {

			int numChunkNames = rawSessionStoreKlass.getNumChunkNames(rawSessionStore);
			// The bound check uses the stored count, not the cache, so an id issued after the
			// caches were filled is still accepted.
			if (chunkId >= numChunkNames)
				throw new SharedDataAccessException("invalid chunk id " + chunkId);
			long rawChunkNames = rawSessionStoreKlass.getChunkNames(rawSessionStore);
			for (int i = 0; i < numChunkNames; i++) {
				long rawChunkName = rawAddressArrayKlass.get(rawChunkNames, i);
				String chunkNameAsString = rawStringKlass.asJavaString(rawChunkName);
				chunkIds.putIfAbsent(chunkNameAsString, i);
				chunkNames.putIfAbsent(i, chunkNameAsString);
			}

			// Once the id has passed the bound check, the reload should have cached it. A miss at
			// this point is treated as pool corruption.
			chunkName = chunkNames.get(chunkId);
			if (chunkName == null) {
				throw new InternalError("inconsistent shared session pool: missing chunk id "
						+ chunkId + ", numChunkNames = " + numChunkNames);
			}
			return chunkName;
		} finally {
			SharedPoolImpl.unlockHandle(sessionStoreHandle);
		}
	}


	/**
	 * Turns the checked failure into an InternalError that keeps the original exception as its
	 * cause. It runs from a static initializer, so the error stops class initialization.
	 */
	private static long getRawSessionStore() {
		try {
			return SharedPoolImpl.getItem(sessionStoreHandle, 1);
		} catch (SharedDataAccessException e) {
			InternalError ie = new InternalError(
					"inconsistent shared session pool: could not get raw session store");
			ie.initCause(e);
			throw ie;
		}
	}
}
