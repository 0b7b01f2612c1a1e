/*
 * Generational event for a tenured collection, adding dead-space limits and use, soft-reference
 * clearing, unloaded classes, and the largest contiguous old block.
 */
package com.sap.jvm.profiling.memory.event;

/**
 * Tenured GC
 */
public interface GcEventTenuredGc extends GcEventGenerational {

	long getAllowedNonPermDeadSpace();

	long getAllowedPermDeadSpace();

	boolean isClearSoftRefs();

	long getNrOfUnloadedClasses();

	long getUsedNonPermDeadSpace();

	long getUsedPermDeadSpace();

	long getLargestContiguousBlockInOld();

	/**
	 * Four phases follow, each reported as a duration and a CPU time.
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
