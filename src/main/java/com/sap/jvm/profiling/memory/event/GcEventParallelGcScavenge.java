/*
 * Generational event for a scavenge, adding promotion failure, steal counts, age count and size
 * arrays, and the PLAB size.
 */
package com.sap.jvm.profiling.memory.event;

/**
 * Parallel GC newGeneration
 */
public interface GcEventParallelGcScavenge extends GcEventGenerational {

	boolean isPromotionFailed();

	long getSuccessfulSteals();

	long getFailedSteals();

	long getFailedStealsWithYield();

	int[] getAgeCounts();

	int[] getAgeSizes();
	
	long getPLABSize();
	
}
