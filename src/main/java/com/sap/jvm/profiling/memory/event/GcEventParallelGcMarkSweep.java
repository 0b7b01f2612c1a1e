/*
 * Generational event for a Parallel GC full collection, adding allowed and used dead space,
 * soft-reference clearing, and unloaded classes.
 */
package com.sap.jvm.profiling.memory.event;

/**
 * Parallel GC Full GC event
 */
public interface GcEventParallelGcMarkSweep extends GcEventGenerational {

	long getAllowedNonPermDeadSpace();

	long getAllowedPermDeadSpace();

	boolean isClearSoftRefs();

	long getNrOfUnloadedClasses();

	long getUsedNonPermDeadSpace();

	long getUsedPermDeadSpace();
	
	/**
	 * Each of phases one to four pairs a duration with a CPU time.
	 */
	long getPhase1Duration();
	
	long getPhase1CpuTime();
	
	long getPhase2Duration();
	
	long getPhase2CpuTime();
	
	long getPhase3Duration();
	
	long getPhase3CpuTime();
	
	long getPhase4Duration();
	
	long getPhase4CpuTime();
}
