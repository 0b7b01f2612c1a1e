/*
 * Decodes one G1 cleanup event from a binary reader and exposes it through getters and a text
 * report. After the base-class and shared timestamp and duration reads, the constructor reads the
 * thread count, a parallel flag, heap sizes and host load figures in a fixed order. ver() decides
 * which of these fields are present in the stream. print applies the same ver() gates, and the
 * array getters return copies.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventG1Cleanup;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventG1CleanupImpl extends GcDurationEventBaseImpl
		implements GcEventG1Cleanup {

	private final boolean isParallel;
	private final int nrOfThreads;
	private final long bytesInNonPerm;
	private final long liveBytesInNonPerm;
	private final int garbageRegionCount;
	private final long garbageRegionBytes;
	private double[] systemLoadAverage;
    private double[] virtualCpuUtilization;

	public GcEventG1CleanupImpl(ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic)
	        throws IOException {
		super(reader, mapInfo, statistic);
		readTimestamp(reader, mapInfo, statistic);
		readDurationsAndPageFaults(reader, mapInfo, statistic);

		final GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
		final boolean exact = statistic.isExact();

		// For ver() 0 the thread count is taken from the history initial values and no stream
		// bytes are consumed. From ver() 1 on it is read from the stream, so the position of the
		// next read depends on this branch.
		nrOfThreads = ver() < 1 ? (int)(history.getNumberOfGCThreads()) : (int)(reader.readCompressedInt32());
		boolean[] bools = reader.readBooleanArray();
		isParallel = bools[0];
		// Heap fields exist only while ver() is below 3, and sizes are decoded against the
		// statistic's maximum old-generation size. At ver() 3 or later all four stay 0 and print
		// skips them.
		bytesInNonPerm = ver() < 3 ? reader.readInt64Percentage(statistic.getMaxOldGenSize(), exact) : 0;
		liveBytesInNonPerm = ver() < 3 ? reader.readInt64Percentage(statistic.getMaxOldGenSize(), exact) : 0;
		garbageRegionCount = ver() < 3 ? (int)reader.readCompressedInt32() : 0;
		garbageRegionBytes = ver() < 3 ? reader.readInt64Percentage(statistic.getMaxOldGenSize(), exact) : 0;
		systemLoadAverage = history.readSystemLoadAverage(reader);
	    virtualCpuUtilization = history.readSystemLoadAverage(reader);
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		super.print(stream);
        stream.println("Cleanup was parallel                    : " + (isParallel ? "yes" : "no"));
        stream.println("Number of parallel cleanup threads      : " + nrOfThreads);
        // Same gate as the constructor; the garbage line is derived as used minus live, so 500 MB
        // used and 350 MB live gives 150 MB.
        if(ver() < 3) {
        	stream.formatln("Used in Java heap before event          : %*B", bytesInNonPerm);
        	stream.formatln("Live in Java heap before event          : %*B", liveBytesInNonPerm);
        	stream.formatln("Garbage in Java heap before event       : %*B", bytesInNonPerm-liveBytesInNonPerm);
        	stream.println("Number of garbage only heap regions     : " + garbageRegionCount);
        	stream.formatln("Bytes in garbage only heap regions      : %*B", garbageRegionBytes);
        }
        // Indices 0 to 2 are read, so both arrays must hold at least three entries.
        stream.formatln("System load average                     : %.2f, %.2f, %.2f", systemLoadAverage[0], systemLoadAverage[1], systemLoadAverage[2]);
        stream.formatln("Host CPU utilization (virtualized)      : %.2f, %.2f, %.2f", virtualCpuUtilization[0], virtualCpuUtilization[1], virtualCpuUtilization[2]);
	}

	@Override
	public GcEventType getGcEventType() {
		return GcEventType.G1_CLEANUP;
	}

	@Override
    public boolean isParallel() {
        return isParallel;
    }

    @Override
    public int getNrOfGcThreads() {
        return nrOfThreads;
    }

    @Override
    public long getBytesInNonPermBefore() {
        return bytesInNonPerm;
    }

    @Override
    public long getLiveBytesInNonPerm() {
        return liveBytesInNonPerm;
    }

    @Override
    public int getGarbageRegionCount() {
        return garbageRegionCount;
    }

    @Override
    public long getBytesInGarbageRegions() {
        return garbageRegionBytes;
    }

	@Override
	public double[] getSystemLoadAverage() {
		return systemLoadAverage.clone();
	}

	@Override
	public double[] getVirtualCpuUtilization() {
		return virtualCpuUtilization.clone();
	}

    @Override
    public boolean isConcurrent() {
        return false;
    }
}
