/*
 * Static helpers that read and change a single session's raw data by its handle. A session holds
 * an address array indexed by chunk id, where a zero entry means no chunk has that id. Chunk ids
 * come from SharedSessionStoreImpl.lookupChunkId, which maps a name to one store-wide index, so a
 * given name uses the same slot in every session. Each public method looks up the session with
 * SharedPoolImpl.getItem while holding that handle's lock and releases the lock in finally, so it
 * is released even when the lookup throws. tryDeferredSessionDeletion takes no lock of its own.
 */
package com.sap.jvm.impl.session;

import com.sap.jvm.impl.session.raw.RawAddressArray;
import com.sap.jvm.impl.session.raw.RawChunk;
import com.sap.jvm.impl.session.raw.RawSession;
import com.sap.jvm.impl.session.raw.RawString;
import com.sap.jvm.session.OutOfSharedMemoryException;
import com.sap.jvm.session.SharedDataAccessException;

public class SharedSessionImpl {

	private SharedSessionImpl() {
		throw new InternalError("don't instantiate");
	}

	private static final RawString rawStringKlass = RawString.klass();
	private static final RawSession rawSessionKlass = RawSession.klass();
	private static final RawChunk rawChunkKlass = RawChunk.klass();
	private static final RawAddressArray rawAddressArrayKlass = RawAddressArray.klass();

	/**
	 * Returns the new chunk's id, or -1 if a chunk already occupies that name's slot in this
	 * session.
	 */
	public static int createChunk(int sessionHandle, String name)
		throws SharedDataAccessException, OutOfSharedMemoryException {

		// The id is resolved before the session lock is taken, because lookupChunkId takes the
		// store lock itself. The two locks are therefore never held together here.
		int chunkId = SharedSessionStoreImpl.lookupChunkId(name);

		SharedPoolImpl.lockHandle(sessionHandle);
		try {
			long rawSession = SharedPoolImpl.getItem(sessionHandle, 3);
			long rawChunkArray = rawSessionKlass.getChunkArray(rawSession);

			int length = rawAddressArrayKlass.length(rawChunkArray);
			// Ids are store-wide, so this session's array may be shorter than the id. For example,
			// id 5 with length 3 resizes the array to 6 entries. The array may move, so the new
			// address is written back into the session.
			if (chunkId >= length) {
				rawChunkArray = rawAddressArrayKlass.resize(rawChunkArray, chunkId + 1);
				rawSessionKlass.setChunkArray(rawSession, rawChunkArray);
			}

			// A non-zero slot means the name is already in use in this session.
			if (rawAddressArrayKlass.get(rawChunkArray, chunkId) != 0) {
				return -1;
			}

			rawAddressArrayKlass.set(rawChunkArray, chunkId, rawChunkKlass.create());

			return chunkId;
		} finally {
			SharedPoolImpl.unlockHandle(sessionHandle);
		}
	}

	public static int getChunk(int sessionHandle, String name)
		throws SharedDataAccessException {

		// lookupChunkId registers an unknown name in the store, so even a failed get can add a
		// name. If that registration runs out of memory, this reports "not found" rather than
		// throwing.
		int chunkId = -1;
		try {
			chunkId = SharedSessionStoreImpl.lookupChunkId(name);
		} catch (OutOfSharedMemoryException e) {
			return -1;
		}

		SharedPoolImpl.lockHandle(sessionHandle);
		try {
			long rawSession = SharedPoolImpl.getItem(sessionHandle, 3);
			long rawChunkArray = rawSessionKlass.getChunkArray(rawSession);

			int length = rawAddressArrayKlass.length(rawChunkArray);
			// An id past the end of the array has never been created in this session, so no resize
			// is done here.
			if (chunkId >= length) {
				return -1;
			}

			if (rawAddressArrayKlass.get(rawChunkArray, chunkId) == 0) {
				return -1;
			}

			return chunkId;
		} finally {
			SharedPoolImpl.unlockHandle(sessionHandle);
		}
	}

	/**
	 * Fails silently in every case: unknown handle, id out of range, empty slot, or a chunk that
	 * still has an accessor.
	 */
	public static void destroyChunk(int sessionHandle, int chunkId) {
		SharedPoolImpl.lockHandle(sessionHandle);
		try {
			long rawSession = SharedPoolImpl.getItem(sessionHandle, 3);
			long rawChunkArray = rawSessionKlass.getChunkArray(rawSession);

			int length = rawAddressArrayKlass.length(rawChunkArray);
			if (chunkId >= length) {
				return;
			}

			long rawChunk = rawAddressArrayKlass.get(rawChunkArray, chunkId);
			if (rawChunk == 0) {
				return;
			}
			if (rawChunkKlass.getAccessor(rawChunk) != 0) {
				// can't destroy an accessed chunk
				return;
			}
			// The size is read before destroy, while the chunk memory is still valid, and is
			// subtracted from the session's running total.
			long size = rawChunkKlass.getSize(rawChunk);
			rawSessionKlass.setTotalSize(rawSession, rawSessionKlass.getTotalSize(rawSession) - size);
			rawChunkKlass.destroy(rawChunk);

			// Clearing the slot makes getChunk and getChunkIds treat the id as absent and lets
			// createChunk reuse it.
			rawAddressArrayKlass.set(rawChunkArray, chunkId, 0);
		} catch (SharedDataAccessException e) {
			return;
		} finally {
			SharedPoolImpl.unlockHandle(sessionHandle);
		}
	}

	/**
	 * Returns the ids of occupied slots in ascending order. For example, an array of length 4 with
	 * slots 0 and 2 set gives [0, 2].
	 */
	public static int[] getChunkIds(int sessionHandle)
		throws SharedDataAccessException {
		SharedPoolImpl.lockHandle(sessionHandle);
		try {
			long rawSession = SharedPoolImpl.getItem(sessionHandle, 3);
			long rawChunkArray = rawSessionKlass.getChunkArray(rawSession);

			int length = rawAddressArrayKlass.length(rawChunkArray);
			int[] chunkIds = new int[length];

			int numChunkIds = 0;
			for (int i = 0; i < length; i++) {
				long rawChunk = rawAddressArrayKlass.get(rawChunkArray, i);
				if (rawChunk != 0) {
					chunkIds[numChunkIds++] = i;
				}
			}

			// The array is copied into a shorter one only when some slot was empty.
			if (numChunkIds == chunkIds.length) {
				return chunkIds;
			}

			int[] trimmedChunkIds = new int[numChunkIds];
			for (int i = 0; i < numChunkIds; i++) {
				trimmedChunkIds[i] = chunkIds[i];
			}
			return trimmedChunkIds;
		} finally {
			SharedPoolImpl.unlockHandle(sessionHandle);
		}
	}

	/**
	 * Destroys every chunk and then the session itself, unless some chunk still has an accessor.
	 */
	static void tryDeferredSessionDeletion(long rawSession, int sessionHandle) {

		long rawChunkArray = rawSessionKlass.getChunkArray(rawSession);
		int numChunks = rawAddressArrayKlass.length(rawChunkArray);
		for (int i = 0; i < numChunks; i++) {

			long rawChunk = rawAddressArrayKlass.get(rawChunkArray, i);
			if (rawChunk == 0) {
				continue;
			}
			// Stops at the first accessed chunk and leaves the session registered. Chunks earlier
			// in the loop have already been destroyed and zeroed, so a later call skips them and
			// carries on with the rest.
			if (rawChunkKlass.getAccessor(rawChunk) != 0) {
				return;
			}
			rawChunkKlass.destroy(rawChunk);
			rawAddressArrayKlass.set(rawChunkArray, i, 0);
		}
		// The session is removed from the pool before its raw memory is freed, so the handle no
		// longer resolves to the freed address.
		SharedPoolImpl.removeItem(rawSession, sessionHandle);
		rawSessionKlass.destroy(rawSession);
	}

	/**
	 * The raw name is converted to a Java String while the lock is still held.
	 */
	public static String getSessionName(int sessionHandle)
		throws SharedDataAccessException {
		SharedPoolImpl.lockHandle(sessionHandle);
		try {
			long rawSession = SharedPoolImpl.getItem(sessionHandle, 3);
			return rawStringKlass.asJavaString(rawSessionKlass.getName(rawSession));
		} finally {
			SharedPoolImpl.unlockHandle(sessionHandle);
		}
	}

	public static long getCreationTime(int sessionHandle)
	throws SharedDataAccessException {
		SharedPoolImpl.lockHandle(sessionHandle);
		try {
			long rawSession = SharedPoolImpl.getItem(sessionHandle, 3);
			return rawSessionKlass.getCreationTime(rawSession);
		} finally {
			SharedPoolImpl.unlockHandle(sessionHandle);
		}
	}

	public static void setCreationTime(int sessionHandle, long creationTime)
	throws SharedDataAccessException {
		SharedPoolImpl.lockHandle(sessionHandle);
		try {
			long rawSession = SharedPoolImpl.getItem(sessionHandle, 3);
			rawSessionKlass.setCreationTime(rawSession, creationTime);
		} finally {
			SharedPoolImpl.unlockHandle(sessionHandle);
		}
	}

	public static long getTimeoutPeriod(int sessionHandle)
		throws SharedDataAccessException {
		SharedPoolImpl.lockHandle(sessionHandle);
		try {
			long rawSession = SharedPoolImpl.getItem(sessionHandle, 3);
			return rawSessionKlass.getTimeoutPeriod(rawSession);
		} finally {
			SharedPoolImpl.unlockHandle(sessionHandle);
		}
	}

	public static void setTimeoutPeriod(int sessionHandle, long timeoutPeriod)
	throws SharedDataAccessException {
		SharedPoolImpl.lockHandle(sessionHandle);
		try {
			long rawSession = SharedPoolImpl.getItem(sessionHandle, 3);
			rawSessionKlass.setTimeoutPeriod(rawSession, timeoutPeriod);
		} finally {
			SharedPoolImpl.unlockHandle(sessionHandle);
		}
	}

	public static long getExpirationTime(int sessionHandle)
		throws SharedDataAccessException {
		SharedPoolImpl.lockHandle(sessionHandle);
		try {
			long rawSession = SharedPoolImpl.getItem(sessionHandle, 3);
			return rawSessionKlass.getExpirationTime(rawSession);
		} finally {
			SharedPoolImpl.unlockHandle(sessionHandle);
		}
	}

	public static void setExpirationTime(int sessionHandle, long expirationTime)
	throws SharedDataAccessException {
		SharedPoolImpl.lockHandle(sessionHandle);
		try {
			long rawSession = SharedPoolImpl.getItem(sessionHandle, 3);
			rawSessionKlass.setExpirationTime(rawSession, expirationTime);
		} finally {
			SharedPoolImpl.unlockHandle(sessionHandle);
		}
	}

	public static long getTotalSize(int sessionHandle)
		throws SharedDataAccessException {
		SharedPoolImpl.lockHandle(sessionHandle);
		try {
			long rawSession = SharedPoolImpl.getItem(sessionHandle, 3);
			return rawSessionKlass.getTotalSize(rawSession);
		} finally {
			SharedPoolImpl.unlockHandle(sessionHandle);
		}
	}

}
