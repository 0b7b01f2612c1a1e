/*
 * Generational event for a parallel new-generation collection, adding promotion failure, thread
 * count, soft-reference clearing, largest contiguous old block, steal and overflow-refill counts,
 * age arrays, and PLAB size.
 */
package com.sap.jvm.profiling.memory.event;

/**
 * Parallel GC newGeneration
 */
public interface GcEventParallelNewGc extends GcEventGenerational {

	boolean isPromotionFailed();

	int getNrOfParallelGcThreads();

	boolean isClearSoftRefs();

	long getLargestContiguousBlockInOld();

	long getSuccessfulSteals();

	long getFailedSteals();
	
	long getSuccessfulOverflowRefills();
	
	long getSuccessfulOverflowRefillObjects();
	
	long getFailedOverflowRefills();
	
	long getFailedStealsWithYield();
	
	int[] getAgeCounts();

	int[] getAgeSizes();
	
	long getPLABSize();
}
