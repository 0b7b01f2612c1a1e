/*
 * Implements a mutual-exclusion lock as one 64-bit word in shared memory, holding the global
 * thread id of its owner or 0 when free. lock tries a compare-and-set, then spins, then yields,
 * then parks with doubling intervals. Once waits reach their maximum, it also checks whether the
 * owner id is still valid and clears the word if not. unlock succeeds only for the owning thread.
 * The nested Array lays out a length followed by equally sized lock slots and forwards to the same
 * lock and unlock code by index.
 */
package com.sap.jvm.impl.session.raw;

import com.sap.jvm.impl.session.Configuration;
import com.sap.jvm.session.OutOfSharedMemoryException;

import java.security.AccessController;
import java.security.PrivilegedAction;

import jdk.internal.misc.Unsafe;
import jdk.internal.reflect.CallerSensitive;
import jdk.internal.reflect.Reflection;

public class RawLock {
    private static final Raw rawKlass = Raw.klass();

    private static final Unsafe unsafe = rawKlass.getUnsafe();

    private static final int Locker_OFFSET = 0;
    /**
     * The word is padded with Raw.align64, and memSize is also the stride between locks in Array.
     */
    private static final int LAST_OFFSET = Raw.align64(8);

    private static final int DEFAULT_MIN_SLEEP_NANOS = 128;     // 128ns
    private static final long MIN_SLEEP_NANOS = Configuration.getLockNanoSleepMin(DEFAULT_MIN_SLEEP_NANOS);
    /**
     * Upper bound for the park interval; starting at the default 128ns, the interval doubles 20
     * times to reach it.
     */
    private static final int DEFAULT_MAX_SLEEP_NANOS = 128 << 20;   // 128 * 1024 * 1024ns ~ 134ms
    private static final long MAX_SLEEP_NANOS = Configuration.getLockNanoSleepMax(DEFAULT_MAX_SLEEP_NANOS);

    private static final int DEFAULT_MAX_YIELD = 64;
    private static final int MAX_YIELD = Configuration.getLockYieldMax(DEFAULT_MAX_YIELD);

    private static final int DEFAULT_MAX_SPIN = 64;
    private static final int MAX_SPIN = Configuration.getLockSpinMax(DEFAULT_MAX_SPIN);

    private static final RawLock rawLockKlass = new RawLock();

    @CallerSensitive
    public static RawLock klass() throws SecurityException {
        Class<?> cc = Reflection.getCallerClass();
        if (cc.getClassLoader() == null || cc.getClassLoader() == Raw.platformClassLoader) {
            return rawLockKlass;
        } else {
            throw new SecurityException("illegal call to raw class");
        }
    }

    private RawLock() {
    }

    public long create() throws OutOfSharedMemoryException {
        long addr = rawKlass.allocateSharedMemory(memSize());
        init(addr);
        return addr;
    }

    void init(long addr) {
        unsafe.putLong(addr, 0L);
    }

    void destroyContent(long addr) {
    }

    public void destroy(long addr) {
        if (addr == 0L)
            return;

        destroyContent(addr);
        rawKlass.freeSharedMemory(addr);
    }

    int memSize() {
        return Raw.align64(LAST_OFFSET);
    }

    /**
     * Read once at class initialization, inside doPrivileged for the property lookup; when on, it
     * announces itself on stderr.
     */
    private static final boolean debugRawLockWaits = AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
        @Override
        public Boolean run() {
            if (System.getProperty("debugRawLockWaits", "false").equals("true")) {
                System.err.println("debugRawLockWaits = true");
                return true;
            } else {
                return false;
            }
        }
    });

    public void lock(long addr) {
        long gtid = rawKlass.getGlobalThreadId(Thread.currentThread().getId());
        // Fast path: a free word (0) is taken at once by writing this thread's global id into it.
        if (unsafe.compareAndSetLong(null, addr + Locker_OFFSET, 0L, gtid))
            return;

        // The word already holding our own id means re-entry; holds are not counted, so this fails
        // instead of waiting on itself forever.
        if (unsafe.getLongVolatile(null, addr + Locker_OFFSET) == gtid)
            throw new IllegalStateException("recursive lock attempt");

        // Spins with tryLock, then yields between attempts, before falling back to parking.
        for (int i = 0; i < MAX_SPIN; i++)
            if (tryLock(addr, gtid))
                return;
        for (int i = 0; i < MAX_YIELD; i++) {
            Thread.yield();
            if (tryLock(addr, gtid))
                return;
        }

        // sleep with exponentially growing intervals until the lock is free
        long nanos = MIN_SLEEP_NANOS;
        int counter = 0;
        boolean debugDidWaitForLongTime = false;
        do {
            // park may return before the interval ends; the loop simply tries again.
            unsafe.park(false, nanos);
            if (tryLock(addr, gtid)) {
                if (debugRawLockWaits && debugDidWaitForLongTime) {
                    System.err.println("(" + Thread.currentThread().getName() + ") : finally obtained lock");
                }
                break;
            }
            // Doubles the interval until it reaches MAX_SLEEP_NANOS; the continue skips the debug
            // and liveness checks, so they run only once waits are at the maximum.
            if (nanos < MAX_SLEEP_NANOS) {
                nanos <<= 1;
                continue;
            }
            if (debugRawLockWaits) {
                counter += 1;
                // At the default maximum of about 134ms per wait, 40 waits take roughly 5 seconds,
                // which counter / 8 reports as 5.
                if ((counter % 40 == 0)) {
                    long locker = unsafe.getLongVolatile(null, addr + Locker_OFFSET);
                    System.err.println("(" + Thread.currentThread().getName() + ") : VM ID " + rawKlass.extractVmId(gtid) +
                            ", VM unique ID " + rawKlass.extractVmUid(gtid) + ", thread ID " + rawKlass.extractThreadId(gtid) +
                            " already waiting for " + counter / 8 + " seconds for lock held by VM ID " +
                            rawKlass.extractVmId(locker) + ", VM unique ID " + rawKlass.extractVmUid(locker) +
                            ", thread ID " + rawKlass.extractThreadId(locker) + ", (addr " + Long.toHexString(addr + Locker_OFFSET) + " locker " + Long.toHexString(locker) +
                            ") ");
                    debugDidWaitForLongTime = true;
                }
            }
            // If the owner id is no longer valid, checkLifeness has tried to clear the word, and
            // the interval restarts at the minimum so the next attempt comes quickly.
            if (!checkLifeness(addr))
                nanos = MIN_SLEEP_NANOS;
        } while (true);
    }

    public void unlock(long addr) {
        long gtid = rawKlass.getGlobalThreadId(Thread.currentThread().getId());
        // Only the current owner can clear the word; otherwise the message tells an already free
        // lock apart from one held by another thread.
        if (!unsafe.compareAndSetLong(null, addr + Locker_OFFSET, gtid, 0L)) {
            long locker = unsafe.getLongVolatile(null, addr + Locker_OFFSET);
            if (locker == 0L)
                throw new IllegalStateException("illegal unlock (already unlocked)");
            throw new IllegalStateException("illegal unlock (locked by VM ID " + rawKlass.extractVmId(locker) +
                                            ", VM unique ID " + rawKlass.extractVmUid(locker) + ", thread ID " + rawKlass.extractThreadId(locker));
        }
    }

    private boolean tryLock(long addr, long myself) {
        // Reads the word before the compare-and-set, so a held lock is detected without a write.
        if (unsafe.getLongVolatile(null, addr + Locker_OFFSET) != 0L)
            return false;
        return unsafe.compareAndSetLong(null, addr + Locker_OFFSET, 0L, myself);
    }

    private boolean checkLifeness(long addr) {
        long locker = unsafe.getLongVolatile(null, addr + Locker_OFFSET);
        if (!rawKlass.isValidGlobalThreadId(locker)) {
            // Clears the word only if it still holds the same stale id, so a thread that took the
            // lock in the meantime keeps it.
            unsafe.compareAndSetLong(null, addr + Locker_OFFSET, locker, 0L);
            return false;
        }
        return true;
    }

    public static class Array {
        private static final int Length_OFFSET = 0;
        /**
         * Elements start after the int length, padded by Raw.align64, and lie memSize() apart.
         */
        private static final int Elems_OFFSET = Raw.align64(4);

        private static final Array rawLockArrayKlass = new Array();

        @CallerSensitive
        public static Array klass() throws SecurityException {
            Class<?> cc = Reflection.getCallerClass();
            if (cc.getClassLoader() == null || cc.getClassLoader() == Raw.platformClassLoader) {
                return rawLockArrayKlass;
            } else {
                throw new SecurityException("illegal call to raw class");
            }
        }

        private Array() {
        }

        public long create(int numElems) throws OutOfSharedMemoryException {
            long addr = rawKlass.allocateSharedMemory(memSize(numElems));
            init(addr, numElems);
            return addr;
        }

        void init(long addr, int numElems) {
            // Zeroing the whole block leaves every lock word at 0, i.e. free, so no per-lock init
            // is needed.
            unsafe.setMemory(addr, memSize(numElems), (byte) 0);
            setLength(addr, numElems);
        }

        public void destroy(long addr) {
            if (addr == 0L)
                return;

            rawKlass.freeSharedMemory(addr);
        }

        int memSize(int numElems) {
            return Raw.align64(Elems_OFFSET + numElems * rawLockKlass.memSize());
        }

        public int length(long addr) {
            return unsafe.getInt(addr + Length_OFFSET);
        }

        private void setLength(long addr, int length) {
            unsafe.putInt(addr + Length_OFFSET, length);
        }

        public void lock(long addr, int offset) {
            try {
                rawLockKlass.lock(getAddr(addr, offset));
            } catch (IllegalStateException e) {
                // Prefixes the lock's index to the message. An out-of-range index raises
                // ArrayIndexOutOfBoundsException from getAddr, which passes through uncaught.
                throw new IllegalStateException("[" + offset + "]: " + e.getMessage());
            }
        }

        public void unlock(long addr, int offset) {
            try {
                rawLockKlass.unlock(getAddr(addr, offset));
            } catch (IllegalStateException e) {
                throw new IllegalStateException("[" + offset + "]: " + e.getMessage());
            }
        }

        private long getAddr(long addr, int offset) {
            if (offset < 0 || offset >= length(addr))
                throw new ArrayIndexOutOfBoundsException(offset);
            return addr + Elems_OFFSET + offset * rawLockKlass.memSize();
        }
    }

}
