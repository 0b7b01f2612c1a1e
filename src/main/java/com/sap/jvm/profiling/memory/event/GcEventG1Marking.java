/*
 * Concurrent marking phase event giving thread count, a parallel flag, and work-steal outcomes.
 */
package com.sap.jvm.profiling.memory.event;

/**
 * GC marking.
 */
public interface GcEventG1Marking extends GcEventConcurrentPhase {

	int getNrOfThreads();

	boolean isParallel();

	long getSuccessfulSteals();

	long getFailedSteals();
}
