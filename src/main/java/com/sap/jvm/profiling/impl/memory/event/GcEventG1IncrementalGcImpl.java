/*
 * Decodes one G1 incremental collection event from a sequential byte reader, then prints it or
 * hands its values out through getters. The constructor must read fields in one fixed order: the
 * superclass and its timestamp, duration and generation helpers, then a flag array, PLAB sizes,
 * steal counters, per-age histograms and virtualized load, then two optional trailing blocks that
 * are each checked with hasNext. Scaling depends on the GC history values held by
 * MappingInformation and on the exactness flag of the GcStatisticImpl. All fields are final, and
 * the two arrays are cloned on the way out.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventG1IncrementalGc;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcG1OldRegionCSetSelTermReason;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

/**
 * Every field is set once in the constructor. When a record is too short to hold the trailing
 * phase, cost-prediction and collection-set values, those fields are zero, and the termination
 * reason is the value that code 0 maps to.
 */
public class GcEventG1IncrementalGcImpl extends GcEventGenerationalImpl implements GcEventG1IncrementalGc {
    private final boolean promotionFailed;
    private final int     nrOfThreads;
    private final int     pauseTimeTargetMs;
    private final int     rsetUpdatingPauseTimePercent;

    private final long    successfulSteals;
    private final long    failedSteals;
    private final long    failedStealsWithYield;

    private final int[]   ageCounts;
    private final int[]   ageSizes;

    private final long    youngPlabSize;
    private final long    oldPlabSize;

    private final boolean initialMarking;

    private final long    concurrentMarkingRootScanWaitDuration;
    private final long    parallelRootScanningDuration;
    private final long    parallelSnapshotAtTheBeginningFilteringDuration;
    private final long    parallelRememberedSetUpdatingDuration;
    private final int     buffersProcessedDuringParallelRememberedSetUpdating;
    private final long    parallelRememberedSetScanningDuration;
    private final long    parallelObjectCopyingDuration;
    private final long    cardTableClearingDuration;
    private final long    collectionSetChoosingDuration;
    private final long    collectionSetFreeingDuration;
    private final long    referenceProcessingDuration;
    private final long    referenceEnqueueingDuration;

    private final long    pendingCards;
    private final long    predictedBaseTime;

    private final long    edenRegionLength;
    private final long    survivorRegionLength;
    private final long    predictedYoungTime;

    private final GcG1OldRegionCSetSelTermReason oldRegionCSetSelTermReason;

    private final long    oldRegionLengthMin;
    private final long    oldRegionLengthMax;

    private final long    expensiveRegionLength;
    private final long    oldRegionLength;
    private final long    predictedPauseTime;

    private final long    nrOfHumongousReclaimed;

    private final boolean hasOnlyYoungRegions;

    /**
     * Maps the one-byte reason code from the record to the enum, so 3 gives
     * PREDICTED_TIME_TOO_LONG. Any code outside 0..5 throws IllegalArgumentException, which
     * escapes the constructor and drops the whole event. The zero defaults below also rely on code
     * 0 mapping to NO_MIXED_COLLECTION.
     */
    private GcG1OldRegionCSetSelTermReason getGcG1OldRegionCSetSelTermReason(final int value) {
        switch (value) {
        case 0:
            return GcG1OldRegionCSetSelTermReason.NO_MIXED_COLLECTION;
        case 1:
            return GcG1OldRegionCSetSelTermReason.MAX_LEN;
        case 2:
            return GcG1OldRegionCSetSelTermReason.RECLAIMABLE_BELOW_THRESHOLD;
        case 3:
            return GcG1OldRegionCSetSelTermReason.PREDICTED_TIME_TOO_LONG;
        case 4:
            return GcG1OldRegionCSetSelTermReason.MIN_REACHED;
        case 5:
            return GcG1OldRegionCSetSelTermReason.NO_CANDIDATE_AVBL;
        default:
            throw new IllegalArgumentException("Unknown reason for skipping this GC " + value);
        }
    }

    /**
     * Reads in exactly the order the record was written, because each read moves the reader's
     * position. Reordering, adding or removing a read here shifts every later field.
     */
    public GcEventG1IncrementalGcImpl(final ByteArrayBasicResourceReader unit,
                                final MappingInformation mapInfo,
                                final GcStatisticImpl statistic)
                                   throws IOException {
        super(unit, mapInfo, statistic);

        // These helpers have to run right after super and before the flag array, since they
        // consume the bytes that come first in the record.
        readTimestamp(unit, mapInfo, statistic);
        readDurationsAndPageFaults(unit, mapInfo, statistic);
        readGenerationsAndLoad(unit, mapInfo, statistic);

        final GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
        final boolean exact = statistic.isExact();

        // Only the first three flags are used, so the record must hold at least three booleans or
        // indexing throws ArrayIndexOutOfBoundsException.
        final boolean[] bools = unit.readBooleanArray();
        this.promotionFailed = bools[0];
        this.initialMarking  = bools[1];
        this.hasOnlyYoungRegions = bools[2];

        // These three values come from the shared history and not from this record, so every event
        // decoded with the same MappingInformation reports the same values.
        this.nrOfThreads  = history.getNumberOfGCThreads();
        this.pauseTimeTargetMs = history.getPauseTimeTargetMs();
        this.rsetUpdatingPauseTimePercent = history.getRsetUpdatingPauseTimePercent();

        // Both PLAB sizes are read with a 1024 scale factor and are printed with the %*B byte-size
        // format.
        this.youngPlabSize = unit.readScaledInt32(1024L, exact);
        this.oldPlabSize   = unit.readScaledInt32(1024L, exact);

        // The steal counters are compressed 32-bit values widened to long.
        this.successfulSteals = unit.readCompressedInt32();
        this.failedSteals = unit.readCompressedInt32();
        this.failedStealsWithYield = unit.readCompressedInt32();


        // Both arrays always have 32 slots, but only indices 0..maxObjectAge are read. Slots above
        // that stay 0, and a history maxObjectAge of 32 or more makes the loops throw.
        this.ageCounts = new int[32];
        this.ageSizes  = new int[32];

        // The total young object count is read as a share of the most objects that fit in the
        // young gen: 64 MiB divided by a 16-byte minimum object gives a base of 4,194,304. Each
        // per-age count is then read as a share of that total and cast to int.
        final long youngObjectCount = unit.readInt64Percentage(statistic.getMaxYoungGenSize() / history.getMinObjectSize(), exact);
        for (int i = 0; i <= history.getMaxObjectAge() ; ++i) {
            this.ageCounts[i] = (int) unit.readInt64Percentage(youngObjectCount, exact);
        }
        // Per-age sizes follow the same scheme: a total read against the maximum young gen size,
        // then each age read as a share of that total. The int cast limits each entry to the int
        // range.
        final long youngObjectSize = unit.readInt64Percentage(statistic.getMaxYoungGenSize(), exact);
        for (int i = 0; i <= history.getMaxObjectAge(); ++i) {
            this.ageSizes[i] = (int) unit.readInt64Percentage(youngObjectSize, exact);
        }

        // The virtualized load comes after the age histograms, so it has to be read before any of
        // the optional blocks.
        readVirtualizedLoad(unit, mapInfo, statistic);

        // fields missing from shorter records default to zero
        if(unit.hasNext()) {
            // First optional block: twelve phase values. Eleven are times read with a 1000 scale,
            // and print divides each by 1000.0 to show milliseconds, so a stored 2500 prints as
            // 2.50 ms. The one count is a compressed int.
            this.concurrentMarkingRootScanWaitDuration = unit.readScaledInt32(1000L, exact);
            this.parallelRootScanningDuration = unit.readScaledInt32(1000L, exact);
            this.parallelSnapshotAtTheBeginningFilteringDuration = unit.readScaledInt32(1000L, exact);
            this.parallelRememberedSetUpdatingDuration = unit.readScaledInt32(1000L, exact);
            this.buffersProcessedDuringParallelRememberedSetUpdating = unit.readCompressedInt32();
            this.parallelRememberedSetScanningDuration = unit.readScaledInt32(1000L, exact);
            this.parallelObjectCopyingDuration = unit.readScaledInt32(1000L, exact);
            this.cardTableClearingDuration = unit.readScaledInt32(1000L, exact);
            this.collectionSetChoosingDuration = unit.readScaledInt32(1000L, exact);
            this.collectionSetFreeingDuration = unit.readScaledInt32(1000L, exact);
            this.referenceProcessingDuration = unit.readScaledInt32(1000L, exact);
            this.referenceEnqueueingDuration = unit.readScaledInt32(1000L, exact);

            // The second block is read only when the first one was present; otherwise the outer
            // else branch zeros both blocks.
            if(unit.hasNext()) {
                this.pendingCards = unit.readCompressedInt32();
                this.predictedBaseTime = unit.readScaledInt32(1000L, exact);
                this.edenRegionLength = unit.readCompressedInt32();
                this.survivorRegionLength = unit.readCompressedInt32();
                this.predictedYoungTime = unit.readScaledInt32(1000L, exact);
                // The reason arrives as a signed byte, and a byte outside 0..5 throws from the
                // mapping method.
                this.oldRegionCSetSelTermReason = getGcG1OldRegionCSetSelTermReason((int) unit.readInt8());
                this.oldRegionLengthMin = unit.readCompressedInt32();
                this.oldRegionLengthMax = unit.readCompressedInt32();
                this.expensiveRegionLength = unit.readCompressedInt32();
                this.oldRegionLength = unit.readCompressedInt32();
                this.predictedPauseTime = unit.readScaledInt32(1000L, exact);

                this.nrOfHumongousReclaimed = unit.readCompressedInt32();
            } else {
                // The record ends after the phase durations, so the collection-set prediction
                // values default to zero.
                this.pendingCards = 0L;
                this.predictedBaseTime = 0L;
                this.edenRegionLength = 0L;
                this.survivorRegionLength = 0L;
                this.predictedYoungTime = 0L;
                // Goes through the mapping method instead of naming a constant, so the default
                // reason stays whatever code 0 maps to.
                this.oldRegionCSetSelTermReason = getGcG1OldRegionCSetSelTermReason(0);
                this.oldRegionLengthMin = 0L;
                this.oldRegionLengthMax = 0L;
                this.expensiveRegionLength = 0L;
                this.oldRegionLength = 0L;
                this.predictedPauseTime = 0L;

                this.nrOfHumongousReclaimed = 0L;
            }

        } else {
            // The record ends right after the virtualized load, so every optional value from both
            // blocks is zeroed.
            this.concurrentMarkingRootScanWaitDuration = 0L;
            this.parallelRootScanningDuration = 0L;
            this.parallelSnapshotAtTheBeginningFilteringDuration = 0L;
            this.parallelRememberedSetUpdatingDuration = 0L;
            this.buffersProcessedDuringParallelRememberedSetUpdating = 0;
            this.parallelRememberedSetScanningDuration = 0L;
            this.parallelObjectCopyingDuration = 0L;
            this.cardTableClearingDuration = 0L;
            this.collectionSetChoosingDuration = 0L;
            this.collectionSetFreeingDuration = 0L;
            this.referenceProcessingDuration = 0L;
            this.referenceEnqueueingDuration = 0L;

            this.pendingCards = 0L;
            this.predictedBaseTime = 0L;
            this.edenRegionLength = 0L;
            this.survivorRegionLength = 0L;
            this.predictedYoungTime = 0L;
            this.oldRegionCSetSelTermReason = getGcG1OldRegionCSetSelTermReason(0);
            this.oldRegionLengthMin = 0L;
            this.oldRegionLengthMax = 0L;
            this.expensiveRegionLength = 0L;
            this.oldRegionLength = 0L;
            this.predictedPauseTime = 0L;

            this.nrOfHumongousReclaimed = 0L;

        }

    }

    /**
     * Prints the superclass lines first, then this event's values in a fixed order of labelled
     * lines.
     */
    @Override
    public void print(final ProfilingPrintStream ps) {
        super.print(ps);

        ps.println("Number of parallel threads              : " + nrOfThreads);
        ps.println("Promotion failed                        : " + (promotionFailed?"yes":"no"));
        ps.println("Includes initial marking                : " + (initialMarking?"yes":"no"));
        ps.println("Included heap regions                   : " + (hasOnlyYoungRegions? "young" : "young and old"));
        ps.println("Number of successful steal operations   : " + successfulSteals);
        ps.println("Number of failed steal operations       : " + failedSteals);
        ps.println("Number of failed steals and yields      : " + failedStealsWithYield);

        // %*B is a format directive of ProfilingPrintStream, and here it is given the PLAB byte
        // sizes.
        ps.formatln("Size of 'to' space PLAB (per thread)    : %*B", youngPlabSize);
        ps.formatln("Size of 'old' space PLAB (per thread)   : %*B", oldPlabSize);

        // Stored durations are in units of 1/1000 ms, so dividing by 1000.0 prints 1234 as 1.23
        // ms.
        ps.formatln("Waited for conc mark root scanning      : %.2f ms", (concurrentMarkingRootScanWaitDuration / 1000.0));
        ps.formatln("Parallel root scanning duration         : %.2f ms", parallelRootScanningDuration / 1000.0);
        ps.formatln("Parallel SATB filtering duration        : %.2f ms", parallelSnapshotAtTheBeginningFilteringDuration / 1000.0);
        ps.formatln("Parallel remembered set updating        : %.2f ms", parallelRememberedSetUpdatingDuration / 1000.0);;
        ps.println("Nr of buffers processed during rs upd   : " + buffersProcessedDuringParallelRememberedSetUpdating);
        ps.formatln("Parallel remembered set scanning        : %.2f ms", parallelRememberedSetScanningDuration / 1000.0);
        ps.formatln("Parallel object copying duration        : %.2f ms", parallelObjectCopyingDuration / 1000.0);
        ps.formatln("Card table clearing duration            : %.2f ms", cardTableClearingDuration / 1000.0);;
        ps.formatln("Collection set choosing duration        : %.2f ms", collectionSetChoosingDuration / 1000.0);
        ps.formatln("Collection set freeing duration         : %.2f ms", collectionSetFreeingDuration / 1000.0);
        ps.formatln("Reference processing duration           : %.2f ms", referenceProcessingDuration / 1000.0);
        ps.formatln("Reference enqueueing duration           : %.2f ms", referenceEnqueueingDuration / 1000.0);
        // The value is joined into the format string itself and no arguments are passed, so
        // formatln gets a string with no directives.
        ps.formatln("Pending cards at start of CSet sel.     : " + pendingCards);
        // The target is a whole number of milliseconds, so ".00" is written as literal text after
        // %d. A target of 200 prints as 200.00 ms.
        ps.formatln("Target pause time                       : %d.00 ms", pauseTimeTargetMs);
        ps.formatln("Target of pause used for RS update      : %d %%", rsetUpdatingPauseTimePercent);
        ps.formatln("Pred. base time at start of CSet sel.   : %.2f ms", predictedBaseTime / 1000.0);
        ps.formatln("Nr. of eden regions in CSet             : " + edenRegionLength);
        ps.formatln("Nr. of survivor regions in CSet         : " + survivorRegionLength);
        ps.formatln("Predicted young region time             : %.2f ms", predictedYoungTime / 1000.0);
        // This needs a non-null reason. The constructor always sets one, either from the record or
        // from code 0.
        ps.formatln("Old CSet selection termination reason   : %s", oldRegionCSetSelTermReason.getShortDescription());
        ps.formatln("Min. number of old regions in CSet      : " + oldRegionLengthMin);
        ps.formatln("Max. number of old regions in CSet      : " + oldRegionLengthMax );
        ps.formatln("Number of expensive regions in CSet     : " + expensiveRegionLength);
        ps.formatln("Number of old regions in CSet           : " + oldRegionLength);
        ps.formatln("Predicted pause time                    : %.2f ms", predictedPauseTime / 1000.0);

        ps.formatln("Number of reclaimed humongous objects   : %d", nrOfHumongousReclaimed);


        // Prints all 32 age slots, including those above maxObjectAge that were never read and
        // still hold 0.
        for (int i = 0; i < 32 ; ++i) {
           ps.formatln("Objects of age %2d                       : %d, %*B", i, ageCounts[i], ageSizes[i]);
        }
    }

    @Override
    public GcEventType getGcEventType() {
        // A fixed type tag that callers can use to tell this event apart from other GC event
        // types.
        return GcEventType.G1_INCREMENTAL_GC;
    }

    @Override
    public boolean isPromotionFailed() {
        return promotionFailed;
    }

    @Override
    public int getNrOfThreads() {
        return nrOfThreads;
    }

    @Override
    public long getSuccessfulSteals() {
        return successfulSteals;
    }

    @Override
    public long getFailedSteals() {
        return failedSteals;
    }

    @Override
    public long getFailedStealsWithYield() {
        return failedStealsWithYield;
    }

    @Override
    public int[] getAgeCounts() {
        // Returns a copy, so callers cannot change the stored histogram. The copy always has 32
        // entries.
        return ageCounts.clone();
    }

    @Override
    public int[] getAgeSizes() {
        // Also a copy; each entry is the size of one age, and print shows it with %*B.
        return ageSizes.clone();
    }

    @Override
    public long getYoungPLABSize() {
        return youngPlabSize;
    }

    @Override
    public long getOldPLABSize() {
        return oldPlabSize;
    }

    @Override
    public boolean hasInitialMarking() {
        return initialMarking;
    }

    @Override
    public long getConcurrentMarkingRootScanWaitDuration() {
        // This and the other duration getters return the raw stored value, not the millisecond
        // figure that print shows, and they return 0 when the record had no duration block.
        return concurrentMarkingRootScanWaitDuration;
    }

    @Override
    public long getParallelRootScanningDuration() {
        return parallelRootScanningDuration;
    }

    @Override
    public long getParallelSnapshotAtTheBeginningFilteringDuration() {
        return parallelSnapshotAtTheBeginningFilteringDuration;
    }

    @Override
    public long getParallelRememberedSetUpdatingDuration() {
        return parallelRememberedSetUpdatingDuration;
    }

    @Override
    public int getBuffersProcessedDuringParallelRememberedSetUpdating() {
        return buffersProcessedDuringParallelRememberedSetUpdating;
    }

    @Override
    public long getParallelRememberedSetScanningDuration() {
        return parallelRememberedSetScanningDuration;
    }

    @Override
    public long getParallelObjectCopyingDuration() {
        return parallelObjectCopyingDuration;
    }

    @Override
    public long getCardTableClearingDuration() {
        return cardTableClearingDuration;
    }

    @Override
    public long getCollectionSetChoosingDuration() {
        return collectionSetChoosingDuration;
    }

    @Override
    public long getCollectionSetFreeingDuration() {
        return collectionSetFreeingDuration;
    }

    @Override
    public long getReferenceProcessingDuration() {
        return referenceProcessingDuration;
    }

    @Override
    public long getReferenceEnqueueingDuration() {
        return referenceEnqueueingDuration;
    }

    @Override
    public long getPendingCards() {
        // Returns 0 when the record had no prediction block, and so do the other getters from here
        // down to the humongous count.
        return pendingCards;
    }

    @Override
    public long getPredictedBaseTime() {
        return predictedBaseTime;
    }

    @Override
    public long getEdenRegionLength() {
        return edenRegionLength;
    }

    @Override
    public long getSurvivorRegionLength() {
        return survivorRegionLength;
    }

    @Override
    public long getPredictedYoungTime() {
        return predictedYoungTime;
    }

    @Override
    public GcG1OldRegionCSetSelTermReason getOldRegionCSetSelTermReason()  {
        // Returns NO_MIXED_COLLECTION when the prediction block was absent.
        return oldRegionCSetSelTermReason;
    }

    @Override
    public long getOldRegionLengthMin() {
        return oldRegionLengthMin;
    }

    @Override
    public long getOldRegionLengthMax() {
        return oldRegionLengthMax;
    }

    @Override
    public long getExpensiveRegionLength() {
        return expensiveRegionLength;
    }

    @Override
    public long getOldRegionLength() {
        return oldRegionLength;
    }

    @Override
    public long getPredictedPauseTime() {
        return predictedPauseTime;
    }

    @Override
    public long getNrOfHumongousReclaimed() {
        return nrOfHumongousReclaimed;
    }
    
    @Override
    public boolean hasOnlyYoungRegions() {
        // Taken from the third record flag; print shows it as "young" or "young and old".
        return hasOnlyYoungRegions;
    }
}
