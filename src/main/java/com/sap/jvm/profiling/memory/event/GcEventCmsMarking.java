/*
 * A concurrent-phase event with a parallel flag, a GC thread count, and long counters for
 * successful and failed steals and overflow refills.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventCmsMarking extends GcEventConcurrentPhase {

    public boolean isParallel();

    public int getNrOfGcThreads();

    public long getSuccessfulSteals();

    public long getFailedSteals();

    public long getSuccessfulOverflowRefills();

    public long getSuccessfulOverflowRefillObjects();

    public long getFailedOverflowRefills();

    public long getFailedStealsWithYield();

}
