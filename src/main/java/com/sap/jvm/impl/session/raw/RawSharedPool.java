package com.sap.jvm.impl.session.raw;

import com.sap.jvm.session.OutOfSharedMemoryException;

import jdk.internal.misc.Unsafe;
import jdk.internal.reflect.CallerSensitive;
import jdk.internal.reflect.Reflection;

/**
 * Raw class for SharedPool
 */
public class RawSharedPool {

    // Cached Raw classes.
    private static final RawSessionStore  rawSessionStoreKlass = RawSessionStore.klass();
    /**
     * Cached singletons used to build and tear down the pool's sub-structures.
     */
    private static final RawLock.Array        rawLockArrayKlass  = RawLock.Array.klass();
    private static final RawAddressArray  rawAddressArrayKlass = RawAddressArray.klass();
    private static final Raw              rawKlass             = Raw.klass();
    private static final Unsafe           unsafe               = rawKlass.getUnsafe();

    /*
     * Structure definition:
     * ---------------------
     *  int        FreeHandles   - volatile. Number of available handles; updated by CAS operations.
     *  int        NextHandle    - volatile. Next handle to hand out; updated by CAS operations.
     *  address[]  Handles       - array of all registered handles; slot SESSION_STORE_HANDLE holds the session store.
     *  address[]  Locks         - array of locks.
     *
     * All fields are accessed via get/set functions!
     */
    // Offsets of the fields in this structure
    private static final int FreeHandles_OFFSET = 0;
    /**
     * FreeHandles and NextHandle are adjacent ints at the start of the record; the pointer fields
     * after them are realigned.
     */
    private static final int NextHandle_OFFSET = Raw.SIZEOF_INT;
    private static final int Handles_OFFSET = Raw.align(NextHandle_OFFSET + Raw.SIZEOF_INT);
    private static final int Locks_OFFSET = Raw.align(Handles_OFFSET + Raw.SIZEOF_ADDRESS);
    private static final int LAST_OFFSET = Raw.align(Locks_OFFSET + Raw.SIZEOF_ADDRESS);

    /**
     * Handle 0 is reserved for the session store, so handing out starts one past the predefined
     * handles.
     */
    public static int INITIAL_NEXT_HANDLE = 0;
    public static int SESSION_STORE_HANDLE = 0;
    public static int NUM_PREDEFINED_HANDLES = SESSION_STORE_HANDLE + 1;

    /**
     * Method klass is a singleton pattern.
     */
    private static final RawSharedPool rawSharedPoolKlass = new RawSharedPool();

    /** Get internal instance of klass. */
    @CallerSensitive
    public static RawSharedPool klass() throws SecurityException {
        // Only bootstrap (null) and platform loader callers are accepted; any other caller gets
        // SecurityException.
        Class cc = Reflection.getCallerClass();
        if (cc.getClassLoader() != null && cc.getClassLoader() != Raw.platformClassLoader) {
            throw new SecurityException("illegal call to raw class");
        }
        return rawSharedPoolKlass;
    }

    /** Private constructor, because of singleton pattern. */
    private RawSharedPool() {
    }

    /** Create a SharedPool in a chunk of shared memory. */
    public long create(final int numHandles, final int numLocks) throws OutOfSharedMemoryException {
        // Allocate memory and initialize.
        long addr = rawKlass.allocateSharedMemory(memSize());
        // Initialize record zeroize.
        unsafe.setMemory(addr, memSize(), (byte)0);

        // Initialize the structure
        try {
            // Memory is zeroed first, so fields that init has not yet set are 0 if destroy runs
            // after a failure.
            init(addr, numHandles, numLocks);
        }
        catch (OutOfSharedMemoryException e) {
            destroy(addr);
            throw e;
        }

        return addr;
    }

    void init(long addr, final int numHandles, final int numLocks) throws OutOfSharedMemoryException {

        // Predefined handles are not counted as free. Example: numHandles 16 gives FreeHandles 15
        // and NextHandle 1.
        setFreeHandlesVolatile(addr, numHandles-NUM_PREDEFINED_HANDLES);
        setNextHandleVolatile(addr, INITIAL_NEXT_HANDLE + NUM_PREDEFINED_HANDLES);

        long handles = rawAddressArrayKlass.create(numHandles);
        setHandles(addr, handles);

        // Handles must be in place before the session store is created, because the store's
        // address is written into slot SESSION_STORE_HANDLE.
        setLocks(addr, rawLockArrayKlass.create(numLocks));

        long sessionStore = rawSessionStoreKlass.create();
        // The store records its own handle number, which matches the slot it occupies in the
        // handles array.
        rawSessionStoreKlass.setHandle(sessionStore, SESSION_STORE_HANDLE);
        rawAddressArrayKlass.set(handles, SESSION_STORE_HANDLE, sessionStore);

    }

    void destroyContent(long addr) {
        if (addr == 0L)  {
            return;
        }
        // The session store is looked up through the handles array, so it must be destroyed before
        // that array is.
        rawSessionStoreKlass.destroy( getSessionStore(addr) );
        rawAddressArrayKlass.destroy( getHandles(addr) );

        rawLockArrayKlass.destroy( getLocks(addr) );
    }

    /**
     * Free shared memory allocated for this SharedPool.
     * Destroy all resources referenced from this SharedPool.
     */
    public void destroy(long addr) {
        if (addr == 0L) {
            return;
        }

        destroyContent(addr);
        // Now destroy the structure

        rawKlass.freeSharedMemory(addr);
    }

    /** Get the size that is necessary to store this structure in memory. */
    int memSize() {
        return Raw.align(LAST_OFFSET);
    }

    /** Get FreeHandles volatile field. */
    public int getFreeHandlesVolatile(long addr) {
        // The null base object makes addr an absolute address, as with every volatile and CAS
        // access in this class.
        return unsafe.getIntVolatile(null, addr + FreeHandles_OFFSET);
    }

    /** Atomic add to FreeHandles field. */
    public void atomicAddFreeHandles(long addr, int value) {
        int v;
        do {
            // Re-reads and retries until no other thread changed the value between the read and
            // the CAS. A negative value decrements the count; the int sum wraps on overflow.
            v = unsafe.getIntVolatile(null, addr + FreeHandles_OFFSET);
        } while( !unsafe.compareAndSetInt(null, addr + FreeHandles_OFFSET, v, v + value) );
    }
    /** Set FreeHandles volatile field. */
    private void setFreeHandlesVolatile(long addr, int value) {
        unsafe.putIntVolatile(null, addr + FreeHandles_OFFSET, value);
    }

    /** Get NextHandle volatile field. */
    public int getNextHandleVolatile(long addr) {
        return unsafe.getIntVolatile(null, addr + NextHandle_OFFSET);
    }
    /** Set NextHandle volatile field. */
    private void setNextHandleVolatile(long addr, int nextHandle) {
        unsafe.putIntVolatile(null, addr + NextHandle_OFFSET, nextHandle);
    }
    /** Atomic swap to NextHandle field. */
    public boolean atomicSwapNextHandle(long addr, int expectedValue, int newValue) {
        // Returns false without retrying when another thread changed NextHandle first; the caller
        // decides whether to retry.
        return unsafe.compareAndSetInt(null, addr + NextHandle_OFFSET, expectedValue, newValue);
    }

    /** Get Handles field - array pointer. */
    public long getHandles(long addr) {
        return unsafe.getAddress(addr + Handles_OFFSET);
    }
    /** Set Handles field. */
    private void setHandles(long addr, long handles) {
        unsafe.putAddress(addr + Handles_OFFSET, handles);
    }

    /** Get Locks field - array pointer. */
    public long getLocks(long addr) {
        return unsafe.getAddress(addr + Locks_OFFSET);
    }
    /** Set Locks field. */
    private void setLocks(long addr, long locks) {
        unsafe.putAddress(addr + Locks_OFFSET, locks);
    }

    /**
     * Returns 0 when the handles array is missing, which destroy treats as nothing to free.
     */
    private long getSessionStore(long addr) {
        long handles = getHandles(addr);
        if (handles == 0L) {
            return 0L;
        }
        return rawAddressArrayKlass.get(handles, SESSION_STORE_HANDLE);
    }

}
