/*
 * Decodes one G1 parallel full-GC event from a byte-array resource reader and prints it as
 * labelled text. The constructor lets the generational base class read first, then reads the
 * timestamp, durations and page faults, generations and load, then this event's own fields, and
 * last the virtualized load. Because each value comes straight from the stream, the order of reads
 * fixes the record layout. print appends this event's lines after the base output, and the getters
 * return the stored values unchanged.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventG1ParallelFullGc;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventG1ParallelFullGcImpl extends GcEventGenerationalImpl implements GcEventG1ParallelFullGc {

    private final boolean clearSoftRefs;
    private final int nrOfThreads;
    /**
     * The four phases each keep a wall duration and a CPU time, both in the units that print
     * divides by 1000 to show milliseconds.
     */
    private final long phase1Duration;
    private final long phase1CpuTime;
    private final long phase2Duration;
    private final long phase2CpuTime;
    private final long phase3Duration;
    private final long phase3CpuTime;
    private final long phase4Duration;
    private final long phase4CpuTime;

    public GcEventG1ParallelFullGcImpl(ByteArrayBasicResourceReader resourceReader, MappingInformation mapping, GcStatisticImpl statistic) throws IOException {

        super(resourceReader, mapping, statistic);

        // These three reads must follow the super call and come in this order, since each consumes
        // the next part of the stream; reordering them would misread every later field.
        readTimestamp(resourceReader, mapping, statistic);
        readDurationsAndPageFaults(resourceReader, mapping, statistic);
        readGenerationsAndLoad(resourceReader, mapping, statistic);

        // The base statistic's exactness flag is passed to each of the eight scaled phase reads
        // below, so one event is decoded consistently.
        boolean exact = statistic.isExact();
        this.clearSoftRefs = resourceReader.readBoolean();

        // The thread count is compressed, so it occupies a variable number of bytes in the stream.
        this.nrOfThreads = resourceReader.readCompressedInt32();

        this.phase1Duration = resourceReader.readScaledInt32(1000L, exact);
        this.phase1CpuTime = resourceReader.readScaledInt32(1000L, exact);
        this.phase2Duration = resourceReader.readScaledInt32(1000L, exact);
        this.phase2CpuTime = resourceReader.readScaledInt32(1000L, exact);
        this.phase3Duration = resourceReader.readScaledInt32(1000L, exact);
        this.phase3CpuTime = resourceReader.readScaledInt32(1000L, exact);
        this.phase4Duration = resourceReader.readScaledInt32(1000L, exact);
        this.phase4CpuTime = resourceReader.readScaledInt32(1000L, exact);

        // The virtualized load is read after all phase values; moving it earlier would shift every
        // phase value.
        this.readVirtualizedLoad(resourceReader, mapping, statistic);
    }

    @Override
    public void print(ProfilingPrintStream ps) {

        super.print(ps);

        ps.println("Forced clearing of soft references      : " + (this.clearSoftRefs ? "yes" : "no"));
        ps.println("Number of parallel GC threads           : " + this.nrOfThreads);

        // The stored value is divided by 1000.0 before formatting; for example, a stored 2500
        // prints as 2.50 ms.
        ps.formatln("Phase 1 (marking) duration              : %.2f ms", this.phase1Duration / 1000.0);
        ps.formatln("Phase 1 (marking) CPU time              : %.2f ms", this.phase1CpuTime / 1000.0);

        ps.formatln("Phase 2 (address calculation) duration  : %.2f ms", this.phase2Duration / 1000.0);
        ps.formatln("Phase 2 (address calculation) CPU time  : %.2f ms", this.phase2CpuTime / 1000.0);

        ps.formatln("Phase 3 (updating pointers) duration    : %.2f ms", this.phase3Duration / 1000.0);
        ps.formatln("Phase 3 (updating pointers) CPU time    : %.2f ms", this.phase3CpuTime / 1000.0);

        ps.formatln("Phase 4 (moving objects) duration       : %.2f ms", this.phase4Duration / 1000.0);
        ps.formatln("Phase 4 (moving objects) CPU time       : %.2f ms", this.phase4CpuTime / 1000.0);
    }

    @Override
    public GcEventType getGcEventType() {
        // This tag tells callers holding the base type which event interface this object also
        // implements.
        return GcEventType.G1_PARALLEL_FULL_GC;
    }

    /*
    ************************************************************************
    **              GcEventG1ParallelFullGc Section
    ************************************************************************
    */

    @Override
    public boolean isClearSoftRefs() {
        return this.clearSoftRefs;
    }

    @Override
    public int getNrOfThreads() {
        return this.nrOfThreads;
    }

    @Override
    public long getPhase1Duration() {
        return this.phase1Duration;
    }

    @Override
    public long getPhase1CpuTime() {
        return this.phase1CpuTime;
    }

    @Override
    public long getPhase2Duration() {
        return this.phase2Duration;
    }

    @Override
    public long getPhase2CpuTime() {
        return this.phase2CpuTime;
    }

    @Override
    public long getPhase3Duration() {
        return this.phase3Duration;
    }

    @Override
    public long getPhase3CpuTime() {
        return this.phase3CpuTime;
    }

    @Override
    public long getPhase4Duration() {
        return this.phase4Duration;
    }

    @Override
    public long getPhase4CpuTime() {
        return this.phase4CpuTime;
    }
}
