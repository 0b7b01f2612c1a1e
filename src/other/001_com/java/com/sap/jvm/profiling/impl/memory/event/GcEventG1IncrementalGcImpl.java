/*
 * Decodes one G1 incremental collection event from a profiling byte stream and exposes it
 * read-only through getters and a text dump. The constructor reads in a fixed order. Inherited
 * helpers read the timestamp, durations, generation and load data first. This class then reads
 * flags, thread and PLAB figures, steal counts, the two per-age histograms and the virtualized
 * load. Up to three optional trailing groups follow, each guarded by reader.hasNext(), and any
 * group missing from the stream leaves its fields at zero. Several values depend on ver() and on
 * the GCHistoryInitialValues taken from the MappingInformation.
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
 * Every field is final and set only in the constructor; the two age arrays leave the object only
 * as clones, so the event cannot change after it is built.
 */
public class GcEventG1IncrementalGcImpl extends GcEventGenerationalImpl implements GcEventG1IncrementalGc {
	
	/**
	 * Turns the one-byte code read from the stream into a termination reason; codes 0 to 5 each
	 * give one constant, and any other value, negative ones included, throws
	 * IllegalArgumentException, which aborts the whole constructor. Code 0 is also the fallback
	 * when the CSet group is absent.
	 */
	private static GcG1OldRegionCSetSelTermReason getGcG1OldRegionCSetSelTermReason(final int value) {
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
				throw new IllegalArgumentException("Unknown reason for CSet selection termination " +value);
		}
	}
	
	/**
	 * Taken from the first of the three booleans in the event flag array.
	 */
	private final boolean promotionFailed;
	
	/**
	 * Read from the stream when ver() is at least 1; version 0 records fall back to the GC
	 * history's thread count.
	 */
	private final int nrOfThreads;
	
	/**
	 * Not part of the event record; copied from GCHistoryInitialValues and printed as a whole
	 * number of milliseconds.
	 */
	private final int pauseTimeTargetMs;
	
	/**
	 * Also copied from GCHistoryInitialValues rather than read from the stream; printed as a
	 * percentage.
	 */
	private final int rsetUpdatingPauseTimePercent;
	
	private final long successfulSteals;
	
	private final long failedSteals;
	
	private final long failedStealsWithYield;
	
	/**
	 * Indexed by object age and always 32 long; only entries 0 up to the history's maximum object
	 * age are read, so higher entries stay zero.
	 */
	private final int ageCounts[];
	
	private final int ageSizes[];
	
	/**
	 * Read with scale factor 1024 and printed with the byte-size format, as is oldPlabSize.
	 */
	private final long youngPlabSize;
	
	private final long oldPlabSize;
	
	private final boolean initialMarking;
	
	/**
	 * This and the following phase durations are read with scale factor 1000 and printed divided
	 * by 1000 as milliseconds; all are zero when the stream ends after the virtualized load.
	 */
	private final long concurrentMarkingRootScanWaitDuration;
	
	private final long parallelRootScanningDuration;
	
	private final long parallelSnapshotAtTheBeginningFilteringDuration;
	
	private final long parallelRememberedSetUpdatingDuration;
	
	private final int buffersProcessedDuringParallelRememberedSetUpdating;
	
	private final long parallelRememberedSetScanningDuration;
	
	private final long parallelObjectCopyingDuration;
	
	private final long cardTableClearingDuration;
	
	private final long collectionSetChoosingDuration;
	
	private final long collectionSetFreeingDuration;
	
	private final long referenceHandlingDuration;
	
	/**
	 * Present in the stream only when ver() is below 3; newer records leave it zero and print
	 * omits it.
	 */
	private final long referenceEnqueueingDuration;
	
	/* CSET related */
	
	private final long pendingCards;
	
	private final long predictedBaseTime;
	
	private final long edenRegionLength;
	
	private final long survivorRegionLength;
	
	private final long predictedYoungTime;
	
	/**
	 * Never null: it is either decoded from the stream or set to the code 0 reason when the CSet
	 * group is missing.
	 */
	private final GcG1OldRegionCSetSelTermReason oldRegionCSetSelTermReason;
	
	private final long oldRegionLengthMin;
	
	private final long oldRegionLengthMax;
	
	private final long expensiveRegionLength;
	
	private final long oldRegionLength;
	
	private final long predictedPauseTime;
	
	private final long nrOfHumongousReclaimed;
	
	/**
	 * Indicates whether this event is collecting only young regions.
	 */
	private final boolean hasOnlyYoungRegions;
	
	/**
	 * This and the next four fields form the last optional group and stay zero unless data remains
	 * after the CSet group.
	 */
	private final long timeRegisterHumongousEagerReclaim;
	
	private final long nrHumongousReclaimCandidates;
	
	private final long humongousEagerReclaimTime;
	
	private final long recordedRedirtyClearingDuration;
	
	private final long cumulativeTerminationDuration;
	
	/**
	 * The reader is positional, so the reads must run in exactly this order; adding, dropping or
	 * reordering one read shifts every later field. The three nested hasNext() checks let shorter
	 * records stop after the virtualized load, after the phase durations, or after the CSet group.
	 */
	public GcEventG1IncrementalGcImpl(ByteArrayBasicResourceReader reader, MappingInformation mapInfo,
			GcStatisticImpl gcStatistic) throws IOException {
		super(reader, mapInfo, gcStatistic);
		// The inherited read helpers must run before this class's own reads because they consume
		// the leading part of the record.
		readTimestamp(reader, mapInfo, gcStatistic);
		readDurationsAndPageFaults(reader, mapInfo, gcStatistic);
		readGenerationsAndLoad(reader, mapInfo, gcStatistic);
		
		final GCHistoryInitialValues gcHistory = mapInfo.getGcHistoryInitialValues();
		final boolean isExact = gcStatistic.isExact();
		
		// The array must hold at least three flags, in the order promotion failed, initial
		// marking, young regions only.
		final boolean[] hasEventFlags = reader.readBooleanArray();
		this.promotionFailed = hasEventFlags[0];
		this.initialMarking = hasEventFlags[1];
		this.hasOnlyYoungRegions = hasEventFlags[2];
		// Version 0 records carry no thread count, so nothing is read there and the history
		// default is used; from version 1 the count follows the flag array.
		this.nrOfThreads = ver() < 1? gcHistory.getNumberOfGCThreads() : reader.readCompressedInt32();
		this.pauseTimeTargetMs = gcHistory.getPauseTimeTargetMs();
		this.rsetUpdatingPauseTimePercent = gcHistory.getRsetUpdatingPauseTimePercent();
		this.youngPlabSize = reader.readScaledInt32(1024, isExact);
		this.oldPlabSize = reader.readScaledInt32(1024, isExact);
		this.successfulSteals = reader.readCompressedInt32();
		this.failedSteals = reader.readCompressedInt32();
		this.failedStealsWithYield = reader.readCompressedInt32();
		
		ageCounts = new int[32];
		ageSizes = new int[32];
		
		// per-age values are stored as percentages of the total read first
		long youngObjectCount = reader.readInt64Percentage(gcStatistic.getMaxYoungGenSize() / gcHistory.getMinObjectSize(), isExact);
		for (int i = 0; i <= gcHistory.getMaxObjectAge(); ++i) {
			// Each age count is read as a percentage of youngObjectCount and narrowed to int. With
			// a maximum object age of 15, sixteen counts are read.
			ageCounts[i] = (int)reader.readInt64Percentage(youngObjectCount, isExact);
		}

		// The size histogram uses the same scheme, but its total is bounded by the maximum young
		// generation size itself.
		long youngObjectSize = reader.readInt64Percentage(gcStatistic.getMaxYoungGenSize(), isExact);
		for (int i = 0; i <= gcHistory.getMaxObjectAge(); ++i) {
			this.ageSizes[i] = (int)reader.readInt64Percentage(youngObjectSize, isExact);
		}
		// The virtualized load sits between the age histograms and the optional groups, so it has
		// to be read at exactly this point.
		readVirtualizedLoad(reader, mapInfo, gcStatistic);
		
		if (reader.hasNext()) {
			this.concurrentMarkingRootScanWaitDuration = reader.readScaledInt32(1000, isExact);
			this.parallelRootScanningDuration = reader.readScaledInt32(1000, isExact);
			this.parallelSnapshotAtTheBeginningFilteringDuration = reader.readScaledInt32(1000, isExact);
			this.parallelRememberedSetUpdatingDuration = reader.readScaledInt32(1000, isExact);
			this.buffersProcessedDuringParallelRememberedSetUpdating = reader.readCompressedInt32();
			this.parallelRememberedSetScanningDuration = reader.readScaledInt32(1000, isExact);
			this.parallelObjectCopyingDuration = reader.readScaledInt32(1000, isExact);
			this.cardTableClearingDuration = reader.readScaledInt32(1000, isExact);
			this.collectionSetChoosingDuration = reader.readScaledInt32(1000, isExact);
			this.collectionSetFreeingDuration = reader.readScaledInt32(1000, isExact);
			this.referenceHandlingDuration = reader.readScaledInt32(1000, isExact);
			// For ver() 3 and later no value is read here; reading one anyway would misalign every
			// field after it.
			this.referenceEnqueueingDuration = ver() < 3? reader.readScaledInt32(1000, isExact) : 0;
			
			if (reader.hasNext()) {
				this.pendingCards = reader.readCompressedInt32();
				this.predictedBaseTime = reader.readScaledInt32(1000, isExact);
				this.edenRegionLength = reader.readCompressedInt32();
				this.survivorRegionLength = reader.readCompressedInt32();
				this.predictedYoungTime = reader.readScaledInt32(1000, isExact);
				// The code must lie in 0 to 5, or construction fails.
				this.oldRegionCSetSelTermReason = getGcG1OldRegionCSetSelTermReason(reader.readInt8());
				this.oldRegionLengthMin = reader.readCompressedInt32();
				this.oldRegionLengthMax = reader.readCompressedInt32();
				this.expensiveRegionLength = reader.readCompressedInt32();
				this.oldRegionLength = reader.readCompressedInt32();
				this.predictedPauseTime = reader.readScaledInt32(1000, isExact);
				this.nrOfHumongousReclaimed = reader.readCompressedInt32();
				
				// Third optional group: humongous reclaim and termination timings.
				if (reader.hasNext()) {
					this.timeRegisterHumongousEagerReclaim = reader.readScaledInt32(1000, isExact);
					this.nrHumongousReclaimCandidates = reader.readCompressedInt32();
					this.humongousEagerReclaimTime = reader.readScaledInt32(1000, isExact);
					this.recordedRedirtyClearingDuration = reader.readScaledInt32(1000, isExact);
					this.cumulativeTerminationDuration = reader.readScaledInt32(1000, isExact);
				} else {
					this.timeRegisterHumongousEagerReclaim = 0;
					this.nrHumongousReclaimCandidates = 0;
					this.humongousEagerReclaimTime = 0;
					this.recordedRedirtyClearingDuration = 0;
					this.cumulativeTerminationDuration = 0;
				}
			} else {
				this.pendingCards = 0;
				this.predictedBaseTime = 0;
				this.edenRegionLength = 0;
				this.survivorRegionLength = 0;
				this.predictedYoungTime = 0;
				// Uses the code 0 reason instead of null so that print and the getter can always
				// dereference the field.
				this.oldRegionCSetSelTermReason = getGcG1OldRegionCSetSelTermReason(0);
				this.oldRegionLengthMin = 0;
				this.oldRegionLengthMax = 0;
				this.expensiveRegionLength = 0;
				this.oldRegionLength = 0;
				this.predictedPauseTime = 0;
				this.nrOfHumongousReclaimed = 0;
				this.timeRegisterHumongousEagerReclaim = 0;
				this.nrHumongousReclaimCandidates = 0;
				this.humongousEagerReclaimTime = 0;
				this.recordedRedirtyClearingDuration = 0;
				this.cumulativeTerminationDuration = 0;
			}
		} else {
			// No phase data in the stream, so every remaining field, including both later groups,
			// takes its default.
			this.concurrentMarkingRootScanWaitDuration = 0;
			this.parallelRootScanningDuration = 0;
			this.parallelSnapshotAtTheBeginningFilteringDuration = 0;
			this.parallelRememberedSetUpdatingDuration = 0;
			this.buffersProcessedDuringParallelRememberedSetUpdating = 0;
			this.parallelRememberedSetScanningDuration = 0;
			this.parallelObjectCopyingDuration = 0;
			this.cardTableClearingDuration = 0;
			this.collectionSetChoosingDuration = 0;
			this.collectionSetFreeingDuration = 0;
			this.referenceHandlingDuration = 0;
			this.referenceEnqueueingDuration = 0;
			this.pendingCards = 0;
			this.predictedBaseTime = 0;
			this.edenRegionLength = 0;
			this.survivorRegionLength = 0;
			this.predictedYoungTime = 0;
			this.oldRegionCSetSelTermReason = getGcG1OldRegionCSetSelTermReason(0);
			this.oldRegionLengthMin = 0;
			this.oldRegionLengthMax = 0;
			this.expensiveRegionLength = 0;
			this.oldRegionLength = 0;
			this.predictedPauseTime = 0;
			this.nrOfHumongousReclaimed = 0;
			this.timeRegisterHumongousEagerReclaim = 0;
			this.nrHumongousReclaimCandidates = 0;
			this.humongousEagerReclaimTime = 0;
			this.recordedRedirtyClearingDuration = 0;
			this.cumulativeTerminationDuration = 0;
		}
	}
	
	
	/**
	 * Appends to the superclass dump. Durations are stored in thousandths of a millisecond and
	 * divided by 1000d, so a stored 1250 prints as 1.25 ms. The pause time target is an int, so it
	 * is printed with a literal .00 suffix.
	 */
	@Override
	public void print(final ProfilingPrintStream ps) {
		super.print(ps);
		ps.println("Number of parallel threads              : " +nrOfThreads);
		ps.println("Promotion failed                        : " + (promotionFailed? "yes" : "no"));
		ps.println("Includes initial marking                : " + (initialMarking? "yes" : "no"));
		ps.println("Included heap regions                   : " + (hasOnlyYoungRegions? "young" : "young and old"));
		ps.println("Number of successful steal operations   : " +successfulSteals);
		ps.println("Number of failed steal operations       : " +failedSteals);
		ps.println("Number of failed steals and yields      : " +failedStealsWithYield);
		ps.formatln("Size of 'to' space PLAB (per thread)    : %*B", youngPlabSize);
		ps.formatln("Size of 'old' space PLAB (per thread)   : %*B", oldPlabSize);
		ps.formatln("Waited for conc mark root scanning      : %.2f ms",(concurrentMarkingRootScanWaitDuration)/1000d);
		ps.formatln("Parallel root scanning duration         : %.2f ms",(parallelRootScanningDuration)/1000d);
		ps.formatln("Parallel SATB filtering duration        : %.2f ms",(parallelSnapshotAtTheBeginningFilteringDuration)/1000d);
		ps.formatln("Parallel remembered set updating        : %.2f ms",(parallelRememberedSetUpdatingDuration)/1000d);
		ps.println( "Nr of buffers processed during rs upd   : " +buffersProcessedDuringParallelRememberedSetUpdating);
		ps.formatln("Parallel remembered set scanning        : %.2f ms",(parallelRememberedSetScanningDuration)/1000d);
		ps.formatln("Parallel object copying duration        : %.2f ms",(parallelObjectCopyingDuration)/1000d);
		ps.formatln("Card table clearing duration            : %.2f ms",(cardTableClearingDuration)/1000d);
		ps.formatln("Collection set choosing duration        : %.2f ms",(collectionSetChoosingDuration)/1000d);
		ps.formatln("Collection set freeing duration         : %.2f ms",(collectionSetFreeingDuration)/1000d);
		ps.formatln("Reference handling duration             : %.2f ms",(referenceHandlingDuration)/1000d);
		// Matches the constructor, which reads this value only for versions below 3.
		if (this.ver() < 3) {
			ps.formatln("Reference enqueueing duration           : %.2f ms",(referenceEnqueueingDuration)/1000d);
		}
		ps.formatln("Pending cards at start of CSet sel.     : " +pendingCards);
		ps.formatln("Target pause time                       : %d.00 ms",pauseTimeTargetMs);
		ps.formatln("Target of pause used for RS update      : %d %%",rsetUpdatingPauseTimePercent);
		ps.formatln("Pred. base time at start of CSet sel.   : %.2f ms",(predictedBaseTime)/1000d);
		ps.formatln("Nr. of eden regions in CSet             : " +edenRegionLength);
		ps.formatln("Nr. of survivor regions in CSet         : " +survivorRegionLength);
		ps.formatln("Predicted young region time             : %.2f ms", (predictedYoungTime)/1000d);
		ps.formatln("Old CSet selection termination reason   : %s", oldRegionCSetSelTermReason.getShortDescription());
		ps.formatln("Min. number of old regions in CSet      : " +oldRegionLengthMin);
		ps.formatln("Max. number of old regions in CSet      : " +oldRegionLengthMax);
		ps.formatln("Number of expensive regions in CSet     : " +expensiveRegionLength);
		ps.formatln("Number of old regions in CSet           : " +oldRegionLength);
		ps.formatln("Predicted pause time                    : %.2f ms", (predictedPauseTime)/1000d);
		ps.formatln("Number of reclaimed humongous objects   : %d", nrOfHumongousReclaimed);
		ps.formatln("Humongous register time for reclaim     : %.2f ms", (timeRegisterHumongousEagerReclaim)/1000d);
		ps.formatln("Nr. humongous candidates for reclaim    : %d", nrHumongousReclaimCandidates);
		ps.formatln("Humongous eager reclaim time            : %.2f ms", (humongousEagerReclaimTime)/1000d);
		ps.formatln("Redirty logged cards time               : %.2f ms", (recordedRedirtyClearingDuration)/1000d);
		ps.formatln("Cumulative termination phase duration   : %.2f ms", (cumulativeTerminationDuration)/1000d);
			
		// Lists all 32 ages, including those above the history's maximum age, which print as 0.
		for (int i = 0; i < ageCounts.length; ++i) {
			ps.formatln("Objects of age %2d                       : %d, %*B", i, ageCounts[i], ageSizes[i]);
		}
	}


	@Override
	public GcEventType getGcEventType() {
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
		// Returns a copy so callers cannot change the event's histogram; getAgeSizes does the
		// same.
		return ageCounts.clone();
	}



	@Override
	public int[] getAgeSizes() {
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
	public long getReferenceHandlingDuration() {
		return referenceHandlingDuration;
	}



	/**
	 * Zero for ver() 3 and later, and zero when the phase group was absent.
	 */
	@Override
	public long getReferenceEnqueueingDuration() {
		return referenceEnqueueingDuration;
	}



	@Override
	public long getPendingCards() {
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
	public GcG1OldRegionCSetSelTermReason getOldRegionCSetSelTermReason() {
		// Never null, because the constructor substitutes the code 0 reason.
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
		return hasOnlyYoungRegions;
	}


	/**
	 * Like the four getters below, returns zero when the last optional group was absent from the
	 * stream.
	 */
	public long getTimeRegisterHumongousEagerReclaim() {
		return timeRegisterHumongousEagerReclaim;
	}


	public long getNrHumongousReclaimCandidates() {
		return nrHumongousReclaimCandidates;
	}


	public long getHumongousEagerReclaimTime() {
		return humongousEagerReclaimTime;
	}


	public long getRecordedRedirtyClearingDuration() {
		return recordedRedirtyClearingDuration;
	}


	public long getCumulativeTerminationDuration() {
		return cumulativeTerminationDuration;
	}
}
