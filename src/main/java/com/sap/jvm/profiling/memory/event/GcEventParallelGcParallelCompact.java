/*
 * Generational event for a parallel-compact collection, adding dead-space limits and use,
 * soft-reference clearing, unloaded classes, and the compact thread count.
 */
package com.sap.jvm.profiling.memory.event;

/**
 * Parallel GC with Parallel Compact algorithm.
 */
public interface GcEventParallelGcParallelCompact extends GcEventGenerational {

	long getAllowedNonPermDeadSpace();

	long getAllowedPermDeadSpace();

	boolean isClearSoftRefs();

	long getNrOfUnloadedClasses();

	long getUsedNonPermDeadSpace();

	long getUsedPermDeadSpace();

	int getNrOfParallelCompactThreads();
	
	/**
	 * Four phases follow, each reported as a duration plus a CPU time.
	 */
	long getPhase1Duration();
	
	long getPhase1CpuTime();
	
	long getPhase2Duration();
	
	long getPhase2CpuTime();
	
	long getPhase3Duration();
	
	long getPhase3CpuTime();
	
	long getPhase4Duration();
	
	long getPhase4CpuTime();

	/**
	 * Work-steal counts split into successes, failures, and failures with yield.
	 */
	long getSuccessfulSteals();
	
	long getFailedSteals();

	long getFailedStealsWithYield();
}
