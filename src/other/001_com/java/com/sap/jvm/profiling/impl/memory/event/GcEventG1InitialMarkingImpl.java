/*
 * Decodes one G1 initial marking event from the profiling byte stream and exposes it through
 * getters and a text dump. The constructor runs the inherited timestamp and duration readers
 * first. It then reads an optional thread count, the two flags, old generation usage, and two load
 * triples, in that fixed positional order.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventG1InitialMarking;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventG1InitialMarkingImpl extends GcDurationEventBaseImpl implements GcEventG1InitialMarking {
	
	private final int nrOfThreads;
	
	private final boolean isParallel;
	
	private final boolean isPartOfPartialGc;
	
	private final long bytesInNonPerm;
	
	private final long committedBytesInNonPerm;
	
	private final double systemLoadAverage[];
	
	private final double virtualCpuUtilization[];

	public GcEventG1InitialMarkingImpl(ByteArrayBasicResourceReader reader, MappingInformation mapInfo,
			GcStatisticImpl gcStatistic) throws IOException {
		super(reader, mapInfo, gcStatistic);
		readTimestamp(reader, mapInfo, gcStatistic);
		readDurationsAndPageFaults(reader, mapInfo, gcStatistic);
		
		final GCHistoryInitialValues gcHistory = mapInfo.getGcHistoryInitialValues();
		final boolean isExact = gcStatistic.isExact();

		// -1 means the stream carried no count; it is read only when ver() is at least 1, and the
		// value is used only in that case.
		int nrOfParallelThreads = -1;
		if (ver() >= 1) {
			nrOfParallelThreads = reader.readCompressedInt32();
		}
		// Must hold at least two flags: parallel first, part of partial GC second.
		boolean[] bools = reader.readBooleanArray();
		this.isParallel = bools[0];
		this.isPartOfPartialGc = bools[1];
		
		// Non-parallel marking counts as one thread; parallel marking in version 0 records falls
		// back to the GC history's thread count.
		this.nrOfThreads = isParallel? 
				ver() < 1? gcHistory.getNumberOfGCThreads() : nrOfParallelThreads 
				: 1;
				
		// Used bytes are a percentage of the maximum old generation size, while committed bytes
		// use the inverse-percentage encoding against the same bound.
		this.bytesInNonPerm = reader.readInt64Percentage(gcStatistic.getMaxOldGenSize(), isExact);
		this.committedBytesInNonPerm = reader.readInt64InvPercentage(gcStatistic.getMaxOldGenSize(), isExact);
		
		// Both triples are read with the same routine; print reads indices 0 to 2, so each array
		// needs at least three entries.
		systemLoadAverage = gcHistory.readSystemLoadAverage(reader);
		virtualCpuUtilization = gcHistory.readSystemLoadAverage(reader);
	}

	
	@Override
	public void print(final ProfilingPrintStream ps) {
		super.print(ps);
		ps.println("Initial marking was parallel            : " +(isParallel? "yes" : "no"));
		ps.println("Initial marking was part of partial GC  : " +(isPartOfPartialGc? "yes" : "no"));
		ps.formatln("Used in Java heap after event           : %*B", bytesInNonPerm);
		ps.formatln("Committed in Java heap after event      : %*B", committedBytesInNonPerm);
		ps.println("Number of parallel marking threads      : " +nrOfThreads);
		ps.formatln("System load average                     : %.2f, %.2f, %.2f", systemLoadAverage[0], systemLoadAverage[1], systemLoadAverage[2]);
		ps.formatln("Host CPU utilization (virtualized)      : %.2f, %.2f, %.2f", virtualCpuUtilization[0], virtualCpuUtilization[1], virtualCpuUtilization[2]);
	}

	@Override
	public GcEventType getGcEventType() {
		return GcEventType.G1_INITIAL_MARKING;
	}
	

	@Override
	public int getNrOfThreads() {
		return nrOfThreads;
	}

	@Override
	public boolean isParallel() {
		return isParallel;
	}

	@Override
	public boolean isPartOfPartialGc() {
		return isPartOfPartialGc;
	}

	
	@Override
	public long getBytesInNonPermAfter() {
		return bytesInNonPerm;
	}

	
	@Override
	public long getCommittedBytesInNonPermAfter() {
		return committedBytesInNonPerm;
	}

	
	@Override
	public double[] getSystemLoadAverage() {
		// Returns a copy so callers cannot alter the stored load values.
		return systemLoadAverage.clone();
	}

	
	@Override
	public double[] getVirtualCpuUtilization() {
		return virtualCpuUtilization.clone();
	}

	
	/**
	 * An initial marking event always reports itself as not concurrent.
	 */
	@Override
	public boolean isConcurrent() {
		return false;
	}

}
