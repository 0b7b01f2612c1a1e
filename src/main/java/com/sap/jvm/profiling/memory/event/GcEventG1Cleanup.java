/*
 * A concurrent-phase event with a parallel flag, a thread count, non-perm byte figures, the
 * garbage region count and its bytes, and load and CPU arrays.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventG1Cleanup extends GcEventConcurrentPhase {

    public boolean isParallel();

    public int getNrOfGcThreads();

    public long getBytesInNonPermBefore();

    public long getLiveBytesInNonPerm();

    public int getGarbageRegionCount();

    public long getBytesInGarbageRegions();

    public double[] getSystemLoadAverage();

    public double[] getVirtualCpuUtilization();
}
