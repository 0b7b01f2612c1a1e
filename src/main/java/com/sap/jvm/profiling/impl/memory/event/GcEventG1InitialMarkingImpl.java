/*
 * Decodes a G1 initial-marking event from a sequential byte reader. After the superclass,
 * timestamp and duration reads, it takes two flags, the used and committed old-gen bytes scaled
 * against the maximum old gen size, and two three-value load arrays. The thread count is derived
 * from the parallel flag, not read, and arrays are cloned when handed out.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventG1InitialMarking;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventG1InitialMarkingImpl extends GcDurationEventBaseImpl implements GcEventG1InitialMarking {
    private final int       nrOfThreads;
    private final boolean   isParallel;
    private final boolean   isPartOfPartialGc;

    private final long      bytesInNonPerm;
    private final long      committedBytesInNonPerm;

    private final double[]  systemLoadAverage;
    private final double[]  virtualCpuUtilization;

    public GcEventG1InitialMarkingImpl(final ByteArrayBasicResourceReader unit,
                                final MappingInformation mapInfo,
                                final GcStatisticImpl statistic)
                                   throws IOException {
        super(unit, mapInfo, statistic);

        readTimestamp(unit, mapInfo, statistic);
        readDurationsAndPageFaults(unit, mapInfo, statistic);

        final GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
        final boolean exact = statistic.isExact();

        final boolean[] bools = unit.readBooleanArray();
        this.isParallel = bools[0];
        this.isPartOfPartialGc =  bools[1];

        // A non-parallel marking reports exactly one thread, and a parallel one reports the
        // configured GC thread count from history.
        this.nrOfThreads = isParallel? history.getNumberOfGCThreads() : 1;

        // Both sizes are scaled against the maximum old gen size. Used bytes are read as a
        // percentage and committed bytes as an inverse percentage, so changing this base changes
        // both decoded values.
        this.bytesInNonPerm = unit.readInt64Percentage(statistic.getMaxOldGenSize(), exact);
        this.committedBytesInNonPerm = unit.readInt64InvPercentage(statistic.getMaxOldGenSize(), exact);

        // Both arrays are read with the same history decoder in record order. print indexes 0..2
        // of each, so each must hold at least three values.
        this.systemLoadAverage      = history.readSystemLoadAverage(unit);
        this.virtualCpuUtilization  = history.readSystemLoadAverage(unit);
    }

    @Override
    public void print(final ProfilingPrintStream ps) {
        super.print(ps);

        ps.println("Initial marking was parallel            : " + (isParallel?"yes":"no"));
        ps.println("Initial marking was part of partial GC  : " + (isPartOfPartialGc?"yes":"no"));

        ps.formatln("Used in Java heap after event           : %*B", bytesInNonPerm);
        ps.formatln("Committed in Java heap after event      : %*B", committedBytesInNonPerm);
        ps.println("Number of parallel marking threads      : " + nrOfThreads);
        ps.formatln("System load average                     : %.2f, %.2f, %.2f",
                        systemLoadAverage[0], systemLoadAverage[1], systemLoadAverage[2]);
        ps.formatln("Host CPU utilization (virtualized)      : %.2f, %.2f, %.2f",
                        virtualCpuUtilization[0], virtualCpuUtilization[1], virtualCpuUtilization[2]);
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
    public boolean isConcurrent() {
        // Always false: this event is never reported as concurrent, whatever the flags say.
        return false;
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
        // Returns a copy, so callers cannot change the stored load values.
        return systemLoadAverage.clone();
    }

    @Override
    public double[] getVirtualCpuUtilization() {
        return virtualCpuUtilization.clone();
    }
}
