/*
 * Decodes one G1 empty-regions-reclaim event from a binary reader and exposes it through getters
 * and a text report. The constructor first lets the base class read its part, then reads the
 * timestamp, durations and page faults, then this event's own fields in a fixed stream order. Heap
 * sizes are decoded relative to the statistic's maximum old-generation size. print writes the base
 * output and then this event's lines. Every field is assigned only in the constructor, and the
 * array getters hand out copies.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventG1EmptyRegionsReclaim;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

/**
 * Representation of the G1 empty regions reclaim event.
 */
public final class GcEventG1EmptyRegionsReclaimImpl extends GcDurationEventBaseImpl
        implements GcEventG1EmptyRegionsReclaim {

    private final boolean isParallel;
    private final int nrOfThreads;
    private final long bytesInNonPerm;
    private final long liveBytesInNonPerm;
    private final int garbageRegionCount;
    private final long garbageRegionBytes;
    /**
     * Not final, but assigned only in the constructor; print reads indices 0 to 2, so the array
     * must hold at least three entries.
     */
    private double[] systemLoadAverage;
    private double[] virtualCpuUtilization;

    public GcEventG1EmptyRegionsReclaimImpl(ByteArrayBasicResourceReader reader, MappingInformation mapInfo,
    		GcStatisticImpl statistic) throws IOException {
        super(reader, mapInfo, statistic);
        // The reads take no position argument, so they consume the reader in sequence; this order
        // must match the recorded layout, and moving any read shifts every later field.
        readTimestamp(reader, mapInfo, statistic);
        readDurationsAndPageFaults(reader, mapInfo, statistic);

        final GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
        final boolean exact = statistic.isExact();

        nrOfThreads = reader.readCompressedInt32();
        // Only the first flag is used, so the array must hold at least one entry.
        boolean[] bools = reader.readBooleanArray();
        isParallel = bools[0];
        // Decoded against the statistic's maximum old-generation size, with the statistic's exact
        // flag passed through to each such read.
        bytesInNonPerm = reader.readInt64Percentage(statistic.getMaxOldGenSize(), exact);
        liveBytesInNonPerm = reader.readInt64Percentage(statistic.getMaxOldGenSize(), exact);
        garbageRegionCount = reader.readCompressedInt32();
        garbageRegionBytes = reader.readInt64Percentage(statistic.getMaxOldGenSize(), exact);
        systemLoadAverage = history.readSystemLoadAverage(reader);
        // Host CPU utilization is read with the same history helper as the load average, so it
        // comes back in the same array form.
        virtualCpuUtilization = history.readSystemLoadAverage(reader);
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        super.print(stream);
        stream.println("Empty regions reclaim was parallel      : " + (isParallel ? "yes" : "no"));
        stream.println("Number of parallel threads              : " + nrOfThreads);
    	stream.formatln("Used in Java heap before event          : %*B", bytesInNonPerm);
    	stream.formatln("Live in Java heap before event          : %*B", liveBytesInNonPerm);
    	// Garbage is derived, not stored: with 800 MB used and 600 MB live this prints 200 MB.
    	stream.formatln("Garbage in Java heap before event       : %*B", bytesInNonPerm-liveBytesInNonPerm);
    	stream.println("Number of garbage only heap regions     : " + garbageRegionCount);
    	stream.formatln("Bytes reclaimed of garbage regions      : %*B", garbageRegionBytes);
        stream.formatln("System load average                     : %.2f, %.2f, %.2f", systemLoadAverage[0], systemLoadAverage[1], systemLoadAverage[2]);
        stream.formatln("Host CPU utilization (virtualized)      : %.2f, %.2f, %.2f", virtualCpuUtilization[0], virtualCpuUtilization[1], virtualCpuUtilization[2]);
    }

	@Override
	public GcEventType getGcEventType() {
		return GcEventType.G1_EMPTY_REGIONS_RECLAIM;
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
		// Returns a copy so callers cannot alter the event's stored values.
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
