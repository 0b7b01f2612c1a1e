/*
 * Describes one G1 incremental collection as a generational event, adding detail to the inherited
 * before and after space sizes. Callers can read thread and steal counts, age count and size
 * arrays, young and old PLAB sizes, durations of each parallel step, and collection-set choice
 * figures with their predicted times. Flags say whether the pause included initial marking and
 * whether it held only young regions.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventG1IncrementalGc extends GcEventGenerational {

	boolean isPromotionFailed();
	int getNrOfThreads();
	long  getSuccessfulSteals();
	long  getFailedSteals();
	long 	getFailedStealsWithYield();
	int[] getAgeCounts();
	int[] getAgeSizes();
	long 	getYoungPLABSize();
	long getOldPLABSize();
	boolean hasInitialMarking();
	long getConcurrentMarkingRootScanWaitDuration();
	long getParallelRootScanningDuration();
	long getParallelSnapshotAtTheBeginningFilteringDuration();
	long getParallelRememberedSetUpdatingDuration();
	int getBuffersProcessedDuringParallelRememberedSetUpdating();
	long getParallelRememberedSetScanningDuration();
	long getParallelObjectCopyingDuration();
	long getCardTableClearingDuration();
	long getCollectionSetChoosingDuration(); 
	long getCollectionSetFreeingDuration();
	long getReferenceProcessingDuration();
	long getReferenceEnqueueingDuration();
	long getPendingCards();
	long getPredictedBaseTime();
	long getEdenRegionLength();
	long getSurvivorRegionLength();
	long getPredictedYoungTime();
	/**
	 * The reason old-region selection for the collection set stopped; the min, max, expensive and
	 * final old-region lengths below go with it.
	 */
	GcG1OldRegionCSetSelTermReason getOldRegionCSetSelTermReason();
	long getOldRegionLengthMin();
	long getOldRegionLengthMax();
	long getExpensiveRegionLength();
	long getOldRegionLength();
	long getPredictedPauseTime();
	long getNrOfHumongousReclaimed();
	boolean hasOnlyYoungRegions();
}
