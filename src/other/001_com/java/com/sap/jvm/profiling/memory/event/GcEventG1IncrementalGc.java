package com.sap.jvm.profiling.memory.event;

/**
 * Event for one partial G1 collection. The documented durations are in nanoseconds.
 * hasOnlyYoungRegions() tells whether regions other than young ones were part of this collection.
 */
public interface GcEventG1IncrementalGc extends GcEventGenerational {

    boolean isPromotionFailed();

    /**
     * @return The number of GC threads
     */
    int getNrOfThreads();

    /**
     * @return The number of successful steals during parallel compaction
     */
    long getSuccessfulSteals();

    /**
     * @return The number of failed steals during parallel compaction
     */
    long getFailedSteals();

    /**
     * @return The number of failed steals during parallel compaction with yield
     */
    long getFailedStealsWithYield();

    /**
     * @return object age copy counts
     */
    int[] getAgeCounts();

    /**
     * @return object age copy space counts
     */
    int[] getAgeSizes();

    /**
     * Size in bytes of the promotion local allocation buffer for young genenration.
     * 
     * @return young PLAB size, in bytes
     */
    long getYoungPLABSize();

    /**
     * Size in bytes of the promotion local allocation buffer for old generation.
     * 
     * @return old PLAB size, in bytes
     */
    long getOldPLABSize();

    /**
     * When this is false, getConcurrentMarkingRootScanWaitDuration has no initial marking pause to
     * refer to, because its documentation ties it to the partial GC that triggered initial
     * marking.
     */
    boolean hasInitialMarking();

    /**
     * Time spent during the concurrent marking wait for the root scan of the first partial GC which triggered the
     * initial marking phase.
     * 
     * @return duration of spent time in nanoseconds
     */
    long getConcurrentMarkingRootScanWaitDuration();

    /**
     * @return Time spent during the parallel root scanning, in nanoseconds.
     */
    long getParallelRootScanningDuration();

    /**
     * Time spent during the parallel snapshot at the beginning filtering.
     * 
     * @return duration of spent time in nanoseconds
     */
    long getParallelSnapshotAtTheBeginningFilteringDuration();

    /**
     * Time spent during the parallel remembered set updating.
     * 
     * @return duration of spent time in nanoseconds
     */
    long getParallelRememberedSetUpdatingDuration();

    /**
     * @return the number of processed update buffers while the parallel remembered set updating
     */
    int getBuffersProcessedDuringParallelRememberedSetUpdating();

    /**
     * The time spent during the parallel scanning of the remembered set.
     * 
     * @return duration of spent time in nanoseconds
     */
    long getParallelRememberedSetScanningDuration();

    /**
     * @return Time spend during the parallel and coordinated copying of all objects from all regions in the collection
     *         set, in nanoseconds.
     */
    long getParallelObjectCopyingDuration();

    /**
     * @return Time spend clearing card table, in nanoseconds.
     */
    long getCardTableClearingDuration();

    /**
     * @return Time spend choosing the collection set, in nanoseconds.
     */
    long getCollectionSetChoosingDuration();

    /**
     * @return Time spend freeing the collection set, in nanoseconds.
     */
    long getCollectionSetFreeingDuration();

    /**
     * @return Time spend processing reference objects during the concurrent phase of reference processing, in
     *         nanoseconds.
     */
    long getReferenceHandlingDuration();

    /**
     * The older name of {@link #getReferenceHandlingDuration()}.
     */
    default long getReferenceProcessingDuration() {
        return getReferenceHandlingDuration();
    }

    /**
     * @return Time spend enqueuing reference objects during the concurrent phase of reference processing, in
     *         nanoseconds.
     */
    long getReferenceEnqueueingDuration();

    /**
     * This interface states no units for the pending cards, the predicted times and the region
     * lengths, so do not assume the nanoseconds used by the documented durations.
     */
    long getPendingCards();

    long getPredictedBaseTime();

    long getEdenRegionLength();

    long getSurvivorRegionLength();

    long getPredictedYoungTime();

    /**
     * Read together with getOldRegionLengthMin, getOldRegionLengthMax and getOldRegionLength,
     * which describe the old regions considered for this collection.
     */
    GcG1OldRegionCSetSelTermReason getOldRegionCSetSelTermReason();

    long getOldRegionLengthMin();

    long getOldRegionLengthMax();

    long getExpensiveRegionLength();

    long getOldRegionLength();

    long getPredictedPauseTime();

    long getNrOfHumongousReclaimed();

    /**
     * @return true, iff only young regions were choosen for this collection
     */
    boolean hasOnlyYoungRegions();

}
