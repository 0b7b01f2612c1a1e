/*
 * Decodes a G1 cleanup pause event from the binary record and prints or returns its values. After
 * the common header, timestamp and durations, it reads these in strict order: a boolean array, the
 * thread count, heap usage, the garbage-region figures, and then two three-value arrays for load
 * and CPU usage. When ver() is below 1, the thread count comes from the session's GC history
 * instead of the stream.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventG1Cleanup;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventG1CleanupImpl extends GcDurationEventBaseImpl implements GcEventG1Cleanup {
	private final boolean isParallel;
	private final int nrOfThreads;
	private final long bytesInNonPerm;
	private final long liveBytesInNonPerm;
	private final int garbageRegionCount;
	private final long garbageRegionBytes;
	/**
	 * The array is not final but is only assigned in the constructor. Because print reads indexes
	 * 0 to 2, the decoded array needs at least three entries.
	 */
	private double[] systemLoadAverage;
	private double[] virtualCpuUtilization;
	
	public GcEventG1CleanupImpl(ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic) throws IOException {
		super(reader, mapInfo, statistic);
		readTimestamp(reader, mapInfo, statistic);
		readDurationsAndPageFaults(reader, mapInfo, statistic);
		GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
		boolean exact = statistic.isExact();
		
		// Only the first flag of this array is used here.
		boolean[] bools = reader.readBooleanArray();
		this.isParallel = bools[0];
		// For ver() below 1 the stream holds no thread count, so the value kept in the GC history
		// is used and nothing is consumed from the reader.
		this.nrOfThreads = this.ver() < 1 ? history.getNumberOfGCThreads() : reader.readCompressedInt32();
		this.bytesInNonPerm = reader.readInt64Percentage(statistic.getMaxOldGenSize(), exact);
		this.liveBytesInNonPerm = reader.readInt64Percentage(statistic.getMaxOldGenSize(), exact);
		this.garbageRegionCount = reader.readCompressedInt32();
		this.garbageRegionBytes = reader.readInt64Percentage(statistic.getMaxOldGenSize(), exact);

		systemLoadAverage = history.readSystemLoadAverage(reader);
		// Both arrays are decoded by the same history method, one after the other, so the stream
		// order is the load average first and then CPU utilization.
		virtualCpuUtilization = history.readSystemLoadAverage(reader);
	}


	@Override
	public void print(ProfilingPrintStream stream) {
		super.print(stream);
		stream.println("Cleanup was parallel                    : " + (this.isParallel ? "yes" : "no"));
		stream.println("Number of parallel cleanup threads      : " + this.nrOfThreads);
		stream.formatln("Used in Java heap before event          : %*B", this.bytesInNonPerm);
		stream.formatln("Live in Java heap before event          : %*B", this.liveBytesInNonPerm);
		// Garbage is derived rather than stored. For example, 300 MiB used and 120 MiB live print
		// as 180 MiB garbage.
		stream.formatln("Garbage in Java heap before event       : %*B", this.bytesInNonPerm - this.liveBytesInNonPerm);
		stream.println("Number of garbage only heap regions     : " + this.garbageRegionCount);
		stream.formatln("Bytes in garbage only heap regions      : %*B", this.garbageRegionBytes);
		stream.formatln("System load average                     : %.2f, %.2f, %.2f", systemLoadAverage[0], systemLoadAverage[1], systemLoadAverage[2]);
		stream.formatln("Host CPU utilization (virtualized)      : %.2f, %.2f, %.2f", virtualCpuUtilization[0], virtualCpuUtilization[1], virtualCpuUtilization[2]);
	}


	@Override
	public GcEventType getGcEventType() {
		return GcEventType.G1_CLEANUP;
	}


	@Override
	public boolean isParallel() {
		return this.isParallel;
	}


	@Override
	public int getNrOfGcThreads() {
		return this.nrOfThreads;
	}


	@Override
	public long getBytesInNonPermBefore() {
		return this.bytesInNonPerm;
	}


	@Override
	public long getLiveBytesInNonPerm() {
		return this.liveBytesInNonPerm;
	}


	@Override
	public int getGarbageRegionCount() {
		return this.garbageRegionCount;
	}


	@Override
	public long getBytesInGarbageRegions() {
		return this.garbageRegionBytes;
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
	public boolean isConcurrent() {
		return false;
	}
}
