package com.sap.jvm.impl.session;

import com.sap.jvm.impl.session.raw.Raw;
import com.sap.jvm.impl.session.raw.RawAddressArray;
import com.sap.jvm.impl.session.raw.RawItem;
import com.sap.jvm.impl.session.raw.RawLock;
import com.sap.jvm.impl.session.raw.RawSharedPool;
import com.sap.jvm.session.OutOfSharedMemoryException;
import com.sap.jvm.session.SharedDataAccessException;
import com.sap.jvm.session.SharedPool;

import jdk.internal.misc.Unsafe;

/**
 * Provides access to the shared pool.
 * 
 * The pool is found through a root address provided by the VM. It is either
 * attached to if it already exists, or created and published atomically.
 * Items are stored in an array of handle slots; access to partitions is
 * guarded by an array of locks indexed by handle value.
 */
public class SharedPoolImpl extends SharedPool {
    private final static Raw rawKlass = Raw.klass();
    private final static Unsafe unsafe = rawKlass.getUnsafe();
    private final static RawSharedPool rawSharedPoolKlass = RawSharedPool.klass();
    private final static RawLock.Array rawLockArrayKlass = RawLock.Array.klass();
    private final static RawItem rawItemKlass = RawItem.klass();
    private final static RawAddressArray rawAddressArrayKlass = RawAddressArray.klass();

    /**
     * Defaults: one handle per 1024 bytes of pool, and one lock per 8 handles. Example: a 64 MiB
     * pool gives 65536 handles and 8192 locks.
     */
    private static final int DEFAULT_HANDLE_FACTOR = 1 << 10; // ratio of pool size to number of handles
    private static final int DEFAULT_LOCK_FACTOR   = 1 << 3;  // ratio of number of handles to number of locks

    private SharedPoolImpl() {
        throw new InternalError("don't instantiate");
    }

    private static final long poolSize = rawKlass.getSharedPoolSize();
    /**
     * Handle and lock counts are rounded up to powers of two so slot and lock can be taken with a
     * mask. These fields must stay above rawSharedPool, because static fields are initialized in
     * textual order and attachToSharedMemory reads numHandles and numLocks.
     */
    private static final int log2NumHandles = log2RoundedUp(Configuration.getPoolHandles(handlesForSize(poolSize)));
    private static final int numHandles = 1 << log2NumHandles;
    private static final int handleMask = numHandles - 1;
    private static final int log2NumLocks = log2RoundedUp(Configuration.getPoolLocks(locksForHandles(numHandles)));
    private static final int numLocks = 1 << log2NumLocks;
    private static final int lockMask = numLocks - 1;

    /**
     * The pool is attached when the class is initialized. An exception thrown here makes the class
     * unusable.
     */
    static final long rawSharedPool = attachToSharedMemory();

    private static long attachToSharedMemory() throws UnsupportedOperationException {
        // find or create the raw shared pool
        long root = rawKlass.getSharedPoolRoot();
        if (root == 0L) {
            // disabled by configuration
            throw new UnsupportedOperationException("disabled in VM");
        }
        // The root word holds the pool address, or 0 while no pool has been published.
        long rawPool = unsafe.getAddress(root);
        if (rawPool != 0L) {
            // someone has already created it
            return rawPool;
        }
        try {
            rawPool = rawSharedPoolKlass.create(numHandles, numLocks);
        } catch (OutOfSharedMemoryException e) {
            // A failed creation still goes through the publish step, so a pool that another
            // process published meanwhile is picked up from the reread root.
            rawPool = 0L;
        }
        // Only one creator can publish. The loser discards its own pool and uses the winner's.
        if (!rawKlass.compareAndSwapAddress(root, 0L, rawPool)) {
            // someone else won the race
            rawSharedPoolKlass.destroy(rawPool);
            rawPool = unsafe.getAddress(root);
        }
        if (rawPool == 0L) {
            throw new InternalError("Can neither create shared pool nor attach to it - check pool size");
        }
        return rawPool;
    }

    /**
     * @return the handle that can be used to store/retrieve the session store.
     */
    public static int getSessionStoreHandle() {
        return RawSharedPool.SESSION_STORE_HANDLE;
    }

    /**
     * Locks the partition identified by handle value.
     * 
     * @param handle the handle value to identify the partition
     */
    public static void lockHandle(int handle) {
        // The lock is chosen by the low bits of the handle value, so handles that differ by a
        // multiple of numLocks share one lock.
        rawLockArrayKlass.lock(rawSharedPoolKlass.getLocks(rawSharedPool), lock(handle));
    }

    /**
     * Unlocks the partition identified by handle value
     * 
     * @param handle the handle value to identify the partition
     */
    public static void unlockHandle(int handle) {
        rawLockArrayKlass.unlock(rawSharedPoolKlass.getLocks(rawSharedPool), lock(handle));
    }

    /**
     * Retrieves the raw data item from a slot in the pool.
     * @return the address of the raw item
     * @throws SharedDataAccessException if the slot is empty, is occupied by
     *         another handle, or holds an item of a different type
     */
    static long getItem(int handle, int type) throws SharedDataAccessException {
        long rawHandles = rawSharedPoolKlass.getHandles(rawSharedPool);
        // Handles keep counting past numHandles and map to slot handle mod numHandles, so with
        // 1024 slots, handles 5 and 1029 both use slot 5.
        long rawItem = rawAddressArrayKlass.get(rawHandles, slot(handle));
        if (rawItem == 0L) {
            throw new SharedDataAccessException("no item with handle " + handle
                    + " (slot " + slot(handle) + " empty)");
        }
        // A slot reused by a later handle is detected by the handle stored in the item, so a stale
        // handle is rejected.
        if (rawItemKlass.getHandle(rawItem) != handle) {
            throw new SharedDataAccessException("no item with handle " + handle
                    + " (slot " + slot(handle) + " occupied by " + rawItemKlass.getHandle(rawItem) + ")");
        }
        if (rawItemKlass.getType(rawItem) != type) {
            throw new SharedDataAccessException("type mismatch for handle " + handle
                    + ": expected " + type + ", got " + rawItemKlass.getType(rawItem));
        }
        return rawItem;
    }

    /**
     * Finds an empty slot and fills it with the given item.
     *
     * If the next handle has obviously been taken already, this method starts
     * a linear search for an empty slot. Afterwards the next handle is advanced
     * unless another thread has already moved it further.
     *
     * @return the handle that can be used to retrieve the data item.
     */
    static int putItem(long rawItem) throws OutOfSharedMemoryException {
        long rawHandles = rawSharedPoolKlass.getHandles(rawSharedPool);
        // nextHandle is only a hint where a free slot may be; the slot CAS decides ownership.
        int handle = rawSharedPoolKlass.getNextHandleVolatile(rawSharedPool);
        int slot = slot(handle);
        // The plain read skips the atomic swap on occupied slots; the swap still guards against a
        // thread claiming the slot in between.
        if (rawAddressArrayKlass.get(rawHandles, slot) == 0L
                && rawAddressArrayKlass.atomicSwap(rawHandles, slot, 0L, rawItem)) {
            // was free, and still is free - we got it
            rawItemKlass.setHandle(rawItem, handle);
            // tell the next thread where to look for the next handle
            rawSharedPoolKlass.atomicAddFreeHandles(rawSharedPool, -1);
            // This succeeds only if nextHandle still equals handle; a value another thread has
            // already advanced is left alone.
            rawSharedPoolKlass.atomicSwapNextHandle(rawSharedPool, handle, next(handle));
            return handle;
        }

        int startHandle = handle;
        while (true) {
            handle = next(handle);
            // The search ends only when a slot is claimed or the free count drops to zero or
            // below.
            if (rawSharedPoolKlass.getFreeHandlesVolatile(rawSharedPool) <= 0) {
                throw new OutOfSharedMemoryException("out of handles");
            }
            slot = slot(handle);
            if (rawAddressArrayKlass.get(rawHandles, slot) == 0L
                    && rawAddressArrayKlass.atomicSwap(rawHandles, slot, 0L, rawItem)) {
                // got it
                break;
            }
        }
        rawItemKlass.setHandle(rawItem, handle);
        rawSharedPoolKlass.atomicAddFreeHandles(rawSharedPool, -1);
        int ourNextHandle = next(handle);

        // tell the next thread where to look for the next handle
        while (true) {
            int theirNextHandle = rawSharedPoolKlass.getNextHandleVolatile(rawSharedPool);
            // Distances are measured forward from startHandle in 31-bit space, so the comparison
            // survives wraparound. Example: from start 0x7FFFFFFE, ours 0 lies at distance 2 and
            // theirs 0x7FFFFFFF at distance 1, so ours is further.
            if (distance(startHandle, theirNextHandle) >= distance(startHandle, ourNextHandle)) {
                // theirs is already further
                break;
            }

            // try to overwrite it with ours (otherwise, repeat)
            if (rawSharedPoolKlass.atomicSwapNextHandle(rawSharedPool, theirNextHandle, ourNextHandle)) {
                break;
            }
        }
        return handle;
    }

    /**
     * Removes an item from the shared pool.
     * This can be run multi-threaded without locking.
     */
    static void removeItem(long rawItem, int handle) {
        long rawHandles = rawSharedPoolKlass.getHandles(rawSharedPool);
        // The slot is cleared only if it still holds this item, so a repeated remove, or a remove
        // after the slot was reused, leaves the free count unchanged.
        if (rawAddressArrayKlass.atomicSwap(rawHandles, slot(handle), rawItem, 0L)) {
            rawSharedPoolKlass.atomicAddFreeHandles(rawSharedPool, 1);
        }
    }

    // mapping functions

    private static final int handlesForSize(long size) {
        long result = size / DEFAULT_HANDLE_FACTOR;
        // Capped at 2^30, the largest int power of two, so the rounded-up log2 stays at most 30
        // and 1 << log2NumHandles stays positive.
        if (result > 1073741824L) {
            result = 1073741824L;
        }
        return (int) result;
    }

    private static final int locksForHandles(int handles) {
        // Fewer than 8 handles gives 0, which log2RoundedUp turns into one lock.
        return handles / DEFAULT_LOCK_FACTOR;
    }

    private static int log2RoundedUp(int size) {
        int log2;
        // Finds the smallest log2 with 2^log2 >= size: 1000 and 1024 both give 10, while 0 and 1
        // give 0.
        for (log2 = 0; 1 << log2 < size; log2++);
        return log2;
    }

    private static int slot(int handle) {
        return handle & handleMask;
    }

    private static int lock(int handle) {
        return handle & lockMask;
    }

    private static int next(int handle) {
        // Handles stay non-negative and wrap from 0x7FFFFFFF to 0.
        return (handle + 1) & 0x7fffffff;
    }

    private static int distance(int handle1, int handle2) {
        // The forward distance from handle1 to handle2 modulo 2^31, for example from 0x7FFFFFFF to
        // 1 is 2.
        return (handle2 - handle1) & 0x7fffffff;
    }
}
