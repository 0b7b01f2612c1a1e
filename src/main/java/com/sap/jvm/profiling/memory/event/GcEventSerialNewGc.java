/*
 * Generational event for a serial new-generation collection, adding promotion failure,
 * soft-reference clearing, largest contiguous old block, and age arrays.
 */
package com.sap.jvm.profiling.memory.event;

/**
 * Serial GC newGeneration
 */
public interface GcEventSerialNewGc extends GcEventGenerational {

	boolean isPromotionFailed();

	boolean isClearSoftRefs();

	long getLargestContiguousBlockInOld();

	int[] getAgeCounts();

	int[] getAgeSizes();
}
