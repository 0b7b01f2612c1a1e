package com.sap.jvm.impl.session;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Each option is read from the system property "com.sap.jvm.session." plus its name, for example
 * -Dcom.sap.jvm.session.PoolHandles=4096.
 */
public class Configuration {

    /** 
     * @return the configured number of shared pool handles, or the given default.
     */
    public static int getPoolHandles(int defaultValue) {
        // SharedPoolImpl rounds this value up to a power of two, so 3000 becomes 4096.
        return getOption("PoolHandles", defaultValue);
    }

    /**
     * @return the configured number of shared pool locks, or the given default.
     */
    public static int getPoolLocks(int defaultValue) {
        // Also rounded up to a power of two by SharedPoolImpl; a value of 0 or 1 gives a single
        // lock.
        return getOption("PoolLocks", defaultValue);
    }

    /**
     * @return the configured initial number of domains,
     *         or the given default.
     */
    public static int getInitialDomains(int defaultValue) {
        return getOption("InitialDomains", defaultValue);
    }

    /**
     * @return the configured initial number of sessions per domain,
     *         or the given default.
     */
    public static int getInitialSessionsPerDomain(int defaultValue) {
        return getOption("InitialSessionsPerDomain", defaultValue);
    }

    /**
     * @return the configured initial number of chunks per session,
     *         or the given default.
     */
    public static int getInitialChunksPerSession(int defaultValue) {
        return getOption("InitialChunksPerSession", defaultValue);
    }

    /**
     * @return the configured initial number of buffers per chunk,
     *         or the given default.
     */
    public static int getInitialBuffersPerChunk(int defaultValue) {
        return getOption("InitialBuffersPerChunk", defaultValue);
    }
    /**
     * @return the configured size of a chunk buffer,
     *         or the given default.
     */
    public static int getChunkBufferSize(int defaultValue) {
        return getOption("ChunkBufferSize", defaultValue);
    }

    /** 
     * @return the configured maximum number of CAS iterations when locking/unlocking,
     *         or the given default.
     */
    public static int getLockSpinMax(int defaultValue) {
        return getOption("LockSpinMax", defaultValue);
    }

    /** 
     * @return the configured maximum number of yields when locking/unlocking,
     *         or the given default.
     */
    public static int getLockYieldMax(int defaultValue) {
        return getOption("LockYieldMax", defaultValue);
    }

    /** 
     * @return the configured minimum number of nanoseconds to sleep when locking/unlocking,
     *         or the given default.
     */
    public static int getLockNanoSleepMin(int defaultValue) {
        return getOption("LockNanoSleepMin", defaultValue);
    }

    /** 
     * @return the configured maximum number of nanoseconds to sleep when locking/unlocking,
     *         or the given default.
     */
    public static int getLockNanoSleepMax(int defaultValue) {
        return getOption("LockNanoSleepMax", defaultValue);
    }

    /** 
     * @return the configured hash load factor,
     *         or the given default.
     */
    public static int getHashLoadFactor(int defaultValue) {
        return getOption("HashLoadFactor", defaultValue);
    }

    private static int getOption(String name, int defaultValue) {
        // The read runs in doPrivileged so callers without property permission still get the
        // setting. A value that is not an integer throws NumberFormatException instead of falling
        // back to the default, and that fails any static initializer reading it.
        return AccessController.doPrivileged((PrivilegedAction<Integer>) () -> {
                 return Integer.valueOf(System.getProperty("com.sap.jvm.session." + name, Integer.toString(defaultValue)));
             }).intValue();
    }

}
