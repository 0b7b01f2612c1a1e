/*
 * Decodes one G1 final-marking GC event record from a sequential byte reader into read-once fields
 * and prints them as a labeled report. The constructor lets the base class consume the shared
 * header, timestamp, durations and page faults, then reads this event's own fields in strict
 * stream order. The record version from ver() decides where the thread count comes from and
 * whether the enqueueing timings exist. A trailing block is decoded only if the reader still has
 * data, and older records leave those fields at zero or false. The getters expose the decoded
 * values, and the two arrays are returned as copies.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventG1FinalMarking;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventG1FinalMarkingImpl extends GcDurationEventBaseImpl
		implements GcEventG1FinalMarking {

	/**
	 * Comes from the stream for version 1 and above; older records fall back to the GC thread
	 * count kept in the history initial values.
	 */
	private final int    nrOfThreads;

	private final boolean isRemarkingParallel;
	private final boolean isReferenceProcessingParallel;
	private final boolean hasMarkingStackOverflowOccurred;
	private final long	successfulSteals;
	private final long	failedSteals;

	/**
	 * Not final, but assigned only in the constructor; print indexes positions 0 to 2, so each
	 * array needs at least three entries.
	 */
	private       double[] systemLoadAverage;
	private       double[] virtualCpuUtilization;

	private final long   bytesScanned;
	private final long   objectReferencesReached;

	private final long   remarkingDuration;
	private final long   remarkingCpuTime;
	private final long   symbolUnloadingDuration;
	private final long   symbolUnloadingCpuTime;
	private final long   referenceHandlingDuration;
	private final long   referenceHandlingCpuTime;
	private final long   referenceEqueueingDuration;
	private final long   referenceEqueueingCpuTime;



	/**
	 * Every read below advances the same reader, so reordering any statement would shift all later
	 * fields and misdecode the record.
	 */
	public GcEventG1FinalMarkingImpl(final ByteArrayBasicResourceReader reader,
			final MappingInformation mapInfo, final GcStatisticImpl statistic)
			throws IOException {

		super(reader, mapInfo, statistic);

		// The timestamp and then the durations and page faults must be read before the
		// event-specific fields, because they come first in the stream.
		super.readTimestamp(reader, mapInfo, statistic);
		super.readDurationsAndPageFaults(reader, mapInfo, statistic);

		final GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
		final boolean exact = statistic.isExact();

		// For example, a version 0 record carries no thread count, so nothing is read here and the
		// history value is used.
		this.nrOfThreads = (this.ver() < 1)
							?  history.getNumberOfGCThreads()
							:  reader.readCompressedInt32();

		// Indices 0 and 1 are always used; index 2 is read only when the extended block below is
		// present.
		final boolean[] bools = reader.readBooleanArray();

		this.isRemarkingParallel           = bools[0];
		this.hasMarkingStackOverflowOccurred = bools[1];
		this.successfulSteals               = reader.readCompressedInt32();
		this.failedSteals                   = reader.readCompressedInt32();

		// Both arrays are decoded with the same history helper and in this order, matching their
		// order in the stream.
		this.systemLoadAverage             = history.readSystemLoadAverage(reader);
		this.virtualCpuUtilization        = history.readSystemLoadAverage(reader);


		// The extended block is optional; a record that ends here gets false and zero for
		// everything in it instead of failing on a read past the end.
		if(reader.hasNext()) {
			this.isReferenceProcessingParallel = bools[2];
			this.bytesScanned                = reader.readCompressedInt64();
			this.objectReferencesReached     = reader.readCompressedInt64();
			// Each timing is read with scale 1000 and the statistic's exact flag; print divides by
			// 1000.0 and labels the result ms, so a stored 2500 prints as 2.50 ms.
			this.remarkingDuration             = reader.readScaledInt32(1000L, exact);
			this.remarkingCpuTime              = reader.readScaledInt32(1000L, exact);
			this.symbolUnloadingDuration       = reader.readScaledInt32(1000L, exact);
			this.symbolUnloadingCpuTime        = reader.readScaledInt32(1000L, exact);
			this.referenceHandlingDuration     = reader.readScaledInt32(1000L, exact);
			this.referenceHandlingCpuTime      = reader.readScaledInt32(1000L, exact);
			// From version 3 on, the stream has no enqueueing values, so nothing is read and both
			// fields become 0; reading here anyway would consume bytes belonging to the next
			// field.
			this.referenceEqueueingDuration    = (this.ver() < 3)
					                              ? reader.readScaledInt32(1000L, exact) : 0L;
			this.referenceEqueueingCpuTime     = (this.ver() < 3)
			  	 								  ? reader.readScaledInt32(1000L, exact) : 0L;
		}
		else {
			this.isReferenceProcessingParallel = false;
			this.bytesScanned                = 0L;
			this.objectReferencesReached     = 0L;
			this.remarkingDuration             = 0L;
			this.remarkingCpuTime              = 0L;
			this.symbolUnloadingDuration       = 0L;
			this.symbolUnloadingCpuTime        = 0L;
			this.referenceHandlingDuration     = 0L;
			this.referenceHandlingCpuTime      = 0L;
			this.referenceEqueueingDuration    = 0L;
			this.referenceEqueueingCpuTime     = 0L;
		}
	}


	@Override
	public void print(final ProfilingPrintStream stream) {

		// The base class prints the common header lines first, then this event appends its own
		// lines below.
		super.print(stream);

		stream.println("Remarking was parallel                  : " + (this.isRemarkingParallel               ? "yes" : "no"));
		stream.println("Number of parallel threads              : " + this.nrOfThreads);
		stream.formatln("Number of bytes scanned                 :%*B", this.bytesScanned);
		stream.println("Number of object references reached     : " + this.objectReferencesReached);
		stream.println("Marking stack overflow occurred         : " + (this.hasMarkingStackOverflowOccurred   ? "yes" : "no"));
		stream.println("Reference processing was parallel       : " + (this.isReferenceProcessingParallel     ? "yes" : "no"));
		stream.println("Number of successful steal operations   : " + this.successfulSteals);
		stream.println("Number of failed steal operations       : " + this.failedSteals);
		stream.formatln("Remarking duration                      : %.2f ms", this.remarkingDuration / 1000.0d);
		stream.formatln("Remarking CPU time                      : %.2f ms", this.remarkingCpuTime / 1000.0d);
		stream.formatln("Symbol unloading duration               : %.2f ms", this.symbolUnloadingDuration / 1000.0d);
		stream.formatln("Symbol unloading CPU time               : %.2f ms", this.symbolUnloadingCpuTime / 1000.0d);
		stream.formatln("Reference processing duration           : %.2f ms", this.referenceHandlingDuration / 1000.0d);
		stream.formatln("Reference processing CPU time           : %.2f ms", this.referenceHandlingCpuTime / 1000.0d);
		// Uses the same version gate as the constructor, so records of version 3 and above omit
		// these lines rather than showing zeros that were never in the stream.
		if(this.ver() < 3) {
			stream.formatln("Reference enqueueing duration           : %.2f ms", this.referenceEqueueingDuration / 1000.0d);
			stream.formatln("Reference enqueueing CPU time           : %.2f ms", this.referenceEqueueingCpuTime / 1000.0d);
		}
		// Prints exactly the first three entries of each array, with two decimals each.
		stream.formatln("System load average                     : %.2f, %.2f, %.2f", this.systemLoadAverage[0], this.systemLoadAverage[1], this.systemLoadAverage[2]);
		stream.formatln("Host CPU utilization (virtualized)      : %.2f, %.2f, %.2f", this.virtualCpuUtilization[0], this.virtualCpuUtilization[1], this.virtualCpuUtilization[2]);

	}

	@Override
	public GcEventType getGcEventType() {
		return GcEventType.G1_FINAL_MARKING;
	}

	@Override
	public int getNrOfThreads() {
		return this.nrOfThreads;
	}

	@Override
	public boolean isRemarkingParallel() {
		return this.isRemarkingParallel;
	}

	@Override
	public boolean hasMarkingStackOverflowOccurred() {
		return this.hasMarkingStackOverflowOccurred;
	}

	@Override
	public long getSuccessfulSteals() {
		return this.successfulSteals;
	}

	@Override
	public long getFailedSteals() {
		return this.failedSteals;
	}

	@Override
	public double[] getSystemLoadAverage() {
		return this.systemLoadAverage.clone(); // defensive copy
	}

	@Override
	public double[] getVirtualCpuUtilization() {
		return this.virtualCpuUtilization.clone(); // defensive copy
	}

	/**
	 * Returns false for every instance, whatever the decoded data says.
	 */
	@Override
	public boolean isConcurrent() {
		return false;
	}

	/**
	 * False whenever the record lacked the extended block, since the third boolean is used only in
	 * that case.
	 */
	@Override
	public boolean isReferenceProcessingParallel() {
		return this.isReferenceProcessingParallel;
	}

	@Override
	public long getNrOfBytesScanned() {
		return this.bytesScanned;
	}

	@Override
	public long getNrOfObjectReferencesReached() {
		return this.objectReferencesReached;
	}

	@Override
	public long getRemarkingDuration() {
		return this.remarkingDuration;
	}

	@Override
	public long getRemarkingCpuTime() {
		return this.remarkingCpuTime;
	}

	@Override
	public long getSymbolUnloadingDuration() {
		return this.symbolUnloadingDuration;
	}

	@Override
	public long getSymbolUnloadingCpuTime() {
		return this.symbolUnloadingCpuTime;
	}

	@Override
	public long getReferenceHandlingDuration() {
		return this.referenceHandlingDuration;
	}

	@Override
	public long getReferenceHandlingCpuTime() {
		return this.referenceHandlingCpuTime;
	}

	/**
	 * Zero for records of version 3 and above, and for records without the extended block.
	 */
	@Override
	public long getReferenceEqueueingDuration() {
		return this.referenceEqueueingDuration;
	}

	@Override
	public long getReferenceEqueueingCpuTime() {
		return this.referenceEqueueingCpuTime;
	}

}
