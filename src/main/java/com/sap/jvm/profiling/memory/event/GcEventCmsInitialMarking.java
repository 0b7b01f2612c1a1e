/*
 * A concurrent-phase event with used and committed old and perm values, class counts, a thread
 * count, a parallel flag, and load and CPU arrays.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventCmsInitialMarking extends GcEventConcurrentPhase {
    public long getBytesInOld();

    public long getCommittedBytesInOld();

    public long getPermUsed();

    public long getPermCommitted();

    public long getNrOfNonArrayClasses();

    public long getNrOfArrayClasses();

    public double[] getSystemLoadAverage();

    public double[] getVirtualCpuUtilization();

    public int getNrOfThreads();

    public boolean isParallel();
}
