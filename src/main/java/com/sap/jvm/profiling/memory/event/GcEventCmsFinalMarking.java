/*
 * A concurrent-phase event that adds class unloading counts, a thread count and two parallelism
 * flags. It also carries separate duration and CPU time pairs for remarking, class unloading,
 * symbol unloading, reference handling and reference enqueueing, alongside the inherited
 * getDuration and getCpuTime. Further members are work stealing and overflow refill counters and
 * two double arrays for system load and virtual CPU use. The interface fixes neither the array
 * lengths nor the time units.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventCmsFinalMarking extends GcEventConcurrentPhase {

    public long getNrOfArrayClassesUnloaded();

    public long getNrOfCardsCleaned();

    public long getNrOfNonArrayClassesUnloaded();

    public int getNrOfThreads();

    public boolean isRemarkingParallel();

    public boolean isReferenceProcessingParallel();

    public long getRemarkingDuration();

    public long getRemarkingCpuTime();

    public long getClassUnloadingDuration();

    public long getClassUnloadingCpuTime();

    public long getSymbolUnloadingDuration();

    public long getSymbolUnloadingCpuTime();

    public long getReferenceHandlingDuration();

    public long getReferenceHandlingCpuTime();

    public long getReferenceEqueueingDuration();

    public long getReferenceEqueueingCpuTime();

    public long getSuccessfulSteals();

    public long getFailedSteals();

    public long getSuccessfulOverflowRefills();

    public long getSuccessfulOverflowRefillObjects();

    public long getFailedOverflowRefills();

    public long getFailedStealsWithYield();

    public double[] getSystemLoadAverage();

    public double[] getVirtualCpuUtilization();

}
