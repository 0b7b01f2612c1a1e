/*
 * Decodes a G1 final marking pause event from the binary record and exposes it through getters and
 * a text dump. The constructor reads the common header, timestamp and durations, then a boolean
 * array, the thread and steal counts, and two three-value arrays for load and CPU usage. A
 * trailing block with scan counts and phase timings is read only if the reader still has data.
 * Otherwise those fields, and the reference-processing flag, default to zero or false. print shows
 * every field in either case.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventG1FinalMarking;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventG1FinalMarkingImpl extends GcDurationEventBaseImpl implements GcEventG1FinalMarking {
	private final int nrOfThreads;
	private final boolean isRemarkingParallel;
	private final boolean isReferenceProcessingParallel;
	private final boolean hasMarkingStackOverflowOccurred;
	private final long successfulSteals;
	private final long failedSteals;
	/**
	 * This array and the next are assigned once in the constructor, and print reads indexes 0 to 2
	 * of each.
	 */
	private double[] systemLoadAverage;
	private double[] virtualCpuUtilization;
	private final long bytesScanned;
	private final long objectReferencesReached;
	/**
	 * Phase timings are kept as read with scale 1000. print divides them by 1000.0 and labels the
	 * result as milliseconds.
	 */
	private final long remarkingDuration;
	private final long remarkingCpuTime;
	private final long symbolUnloadingDuration;
	private final long symbolUnloadingCpuTime;
	private final long referenceHandlingDuration;
	private final long referenceHandlingCpuTime;
	private final long referenceEqueueingDuration;
	private final long referenceEqueueingCpuTime;
	
	public GcEventG1FinalMarkingImpl(ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic) throws IOException {
		super(reader, mapInfo, statistic);
		readTimestamp(reader, mapInfo, statistic);
		readDurationsAndPageFaults(reader, mapInfo, statistic);
		GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
		boolean exact = statistic.isExact();
		
		// Indexes 0 and 1 are always used. Index 2 is used only later, when the trailing block is
		// present.
		boolean[] bools = reader.readBooleanArray();
		this.isRemarkingParallel = bools[0];
		this.hasMarkingStackOverflowOccurred = bools[1];
		// For ver() below 1, the thread count comes from the GC history and nothing is consumed,
		// so the steal counts follow directly in the stream.
		this.nrOfThreads = this.ver() < 1 ? history.getNumberOfGCThreads() : reader.readCompressedInt32();		
		// The steal counts are read as compressed 32-bit values and widened into long fields.
		this.successfulSteals = reader.readCompressedInt32();
		this.failedSteals = reader.readCompressedInt32();
		
		systemLoadAverage = history.readSystemLoadAverage(reader);
		// The same history method decodes both arrays, so the load average must precede CPU
		// utilization in the stream.
		virtualCpuUtilization = history.readSystemLoadAverage(reader);
		
		// hasNext() tells the two record layouts apart. A record that ends after the CPU
		// utilization array has no scan counts or timings, so all remaining reads are skipped.
		if ( reader.hasNext()) {
			this.isReferenceProcessingParallel = bools[2];
			this.bytesScanned = reader.readCompressedInt64();
			this.objectReferencesReached = reader.readCompressedInt64();
			// Each timing is read with scale 1000 and the exact flag in a fixed order: remarking,
			// symbol unloading, reference handling, then reference enqueueing. Each phase gives
			// its duration before its CPU time.
			this.remarkingDuration = reader.readScaledInt32(1000, exact);
			this.remarkingCpuTime = reader.readScaledInt32(1000, exact);
			this.symbolUnloadingDuration = reader.readScaledInt32(1000, exact);
			this.symbolUnloadingCpuTime = reader.readScaledInt32(1000, exact);
			this.referenceHandlingDuration = reader.readScaledInt32(1000, exact);
			this.referenceHandlingCpuTime = reader.readScaledInt32(1000, exact);
			this.referenceEqueueingDuration = reader.readScaledInt32(1000, exact);
			this.referenceEqueueingCpuTime = reader.readScaledInt32(1000, exact);
		} else {
			// These are the defaults for a short record. The getters then return 0, and print
			// shows 0.00 ms and "no" instead of marking the data as absent.
			this.isReferenceProcessingParallel = false;
			this.bytesScanned = 0;
			this.objectReferencesReached = 0;
			this.remarkingDuration = 0;
			this.remarkingCpuTime = 0;
			this.symbolUnloadingDuration = 0;
			this.symbolUnloadingCpuTime = 0;
			this.referenceHandlingDuration = 0;
			this.referenceHandlingCpuTime = 0;
			this.referenceEqueueingDuration = 0;
			this.referenceEqueueingCpuTime = 0;
		}
	}
	
	@Override
	public void print(ProfilingPrintStream stream) {
		super.print(stream);
		stream.println("Remarking was parallel                  : " + (this.isRemarkingParallel ? "yes" : "no"));
		stream.println("Number of parallel threads              : " + this.nrOfThreads);
		stream.formatln("Number of bytes scanned                 :%*B", this.bytesScanned );
		stream.println("Number of object references reached     : " + this.objectReferencesReached);
		stream.println("Marking stack overflow occurred         : " + (this.hasMarkingStackOverflowOccurred ? "yes" : "no"));
		stream.println("Reference processing was parallel       : " + (this.isReferenceProcessingParallel ? "yes" : "no"));
		stream.println("Number of successful steal operations   : " + this.successfulSteals);
		stream.println("Number of failed steal operations       : " + this.failedSteals);
		// For example, a stored remarking duration of 2500 prints as 2.50 ms.
		stream.formatln("Remarking duration                      : %.2f ms", this.remarkingDuration / 1000.0 );
		stream.formatln("Remarking CPU time                      : %.2f ms", this.remarkingCpuTime / 1000.0 );
		stream.formatln("Symbol unloading duration               : %.2f ms", this.symbolUnloadingDuration / 1000.0 );
		stream.formatln("Symbol unloading CPU time               : %.2f ms", this.symbolUnloadingCpuTime / 1000.0 );
		stream.formatln("Reference processing duration           : %.2f ms", this.referenceHandlingDuration / 1000.0 );
		stream.formatln("Reference processing CPU time           : %.2f ms", this.referenceHandlingCpuTime / 1000.0 );
		stream.formatln("Reference enqueueing duration           : %.2f ms", this.referenceEqueueingDuration / 1000.0 );
		stream.formatln("Reference enqueueing CPU time           : %.2f ms", this.referenceEqueueingCpuTime / 1000.0 );
		stream.formatln("System load average                     : %.2f, %.2f, %.2f", systemLoadAverage[0], systemLoadAverage[1], systemLoadAverage[2]);
		stream.formatln("Host CPU utilization (virtualized)      : %.2f, %.2f, %.2f", virtualCpuUtilization[0], virtualCpuUtilization[1], virtualCpuUtilization[2]);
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
		// Returns a copy, so a caller can't change the array that print reads.
		return this.systemLoadAverage.clone();
	}

	@Override
	public double[] getVirtualCpuUtilization() {
		return this.virtualCpuUtilization.clone();
	}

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

	@Override
	public long getReferenceEqueueingDuration() {
		return this.referenceEqueueingDuration;
	}

	@Override
	public long getReferenceEqueueingCpuTime() {
		return this.referenceEqueueingCpuTime;
	}

	@Override
	public boolean isConcurrent() {
		// The result is fixed at false, as for the G1 cleanup pause; the stream has no say in it.
		return false;
	}
}
