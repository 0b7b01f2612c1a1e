package com.sap.jvm.profiling.memory.event;

/**
 * Concurrent-phase event for G1's reclamation of empty regions. Before and after byte counts can
 * be subtracted; for example, 800 MB before and 600 MB after means 200 MB were reclaimed.
 */
public interface GcEventG1EmptyRegionsReclaim extends GcEventConcurrentPhase {

    /**
     * @return true, if reclaiming empty regions was done with multiple (parallel) threads.
     *         Otherwise reclaiming empty regions was done with only one thread.
     */
    boolean isParallel();

    /**
     * @return The number of threads
     */
    int getNrOfGcThreads();

    /**
     * @return size in bytes of non-perm resources before the garbage collection
     */
    long getBytesInNonPermBefore();

    /**
     * @return size in bytes of non-perm resources after the garbage collection
     */
    long getLiveBytesInNonPerm();

    /**
     * @return number of regions marked as garbage
     */
    int getGarbageRegionCount();

    /**
     * @return size in bytes of non-perm resources in the garbage regions
     */
    long getBytesInGarbageRegions();

    double[] getSystemLoadAverage();

    double[] getVirtualCpuUtilization();
}
