/*
 * Decodes one parallel-GC mark-sweep event from a byte reader and prints it. The base class reads
 * its shared part first. The constructor then reads the timestamp, the durations and page faults,
 * and the generation data. After that it reads this event's own fields and ends with the
 * virtualized load. Each read takes the next bytes of the stream, so the order must not change.
 * Several fields exist in the stream only when ver() is below 1, and print shows them under the
 * same test.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventParallelGcMarkSweep;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

/**
 * Garbage collection event class for "parallel garbage collection" (mark sweep).<BR>
 */
public final class GcEventParallelGcMarkSweepImpl extends GcEventGenerationalImpl implements GcEventParallelGcMarkSweep {
    private final long allowedNonPermDeadSpace;

    private final long usedNonPermDeadSpace;

    private final long allowedPermDeadSpace;

    private final long usedPermDeadSpace;

    private final boolean clearSoftRefs;

    private final long nrOfUnloadedClasses;

    private final long phase1Duration;

    private final long phase1CpuTime;

    private final long phase2Duration;

    private final long phase2CpuTime;

    private final long phase3Duration;

    private final long phase3CpuTime;

    private final long phase4Duration;

    private final long phase4CpuTime;

    /**
     * Constructor.
     * 
     * @param reader
     *            Reader from which the data are read.
     * @param mapInfo
     *            Mapping info.
     * @param gcStatistic
     *            GC statistic.
     * @throws IOException
     *             If something goes wrong in reader.
     */
    public GcEventParallelGcMarkSweepImpl(ByteArrayBasicResourceReader reader, MappingInformation mapInfo,
            GcStatisticImpl gcStatistic) throws IOException {
        super(reader, mapInfo, gcStatistic);
        // These three reads and the field reads below use the reader in sequence, so swapping any
        // two would misalign every later field.
        readTimestamp(reader, mapInfo, gcStatistic);
        readDurationsAndPageFaults(reader, mapInfo, gcStatistic);
        readGenerationsAndLoad(reader, mapInfo, gcStatistic);
        GCHistoryInitialValues initVals = mapInfo.getGcHistoryInitialValues();
        // The statistic's isExact flag goes to every percentage and scaled read below, and it
        // changes how those reads decode.
        boolean is64BitVm = gcStatistic.isExact();
        byte logBytesPerWord = mapInfo.getSession().getSystemInfo().getLogBytesPerWord();
        // Dead space is decoded as a share of the reserved Java heap size. It is then shifted left
        // by logBytesPerWord, which multiplies it by the bytes per word; a decoded 100 with
        // logBytesPerWord 3 becomes 800.
        this.allowedNonPermDeadSpace = reader.readInt64Percentage(initVals.getReservedJavaHeapSize(), is64BitVm) << logBytesPerWord;
        this.usedNonPermDeadSpace = reader.readInt64Percentage(initVals.getReservedJavaHeapSize(), is64BitVm) << logBytesPerWord;
        // When ver() is 1 or more, the perm-gen values and the unloaded-class count are not in the
        // stream: nothing is read and the fields become 0. Unlike the non-perm values, the perm
        // values are not shifted by logBytesPerWord.
        this.allowedPermDeadSpace = ver() < 1 ? reader.readInt64Percentage(initVals.getReservedPermGenSize(), is64BitVm) : 0;
        this.usedPermDeadSpace = ver() < 1 ? reader.readInt64Percentage(initVals.getReservedPermGenSize(), is64BitVm) : 0;
        this.nrOfUnloadedClasses = ver() < 1 ? reader.readCompressedInt64() : 0;
        this.clearSoftRefs = reader.readBoolean();
        // Each phase time is read with a scale of 1000 and kept as a whole number. Print divides
        // it by 1000.0 and shows milliseconds, so a stored 2500 prints as "2.50 ms".
        this.phase1Duration = reader.readScaledInt32(1000L, is64BitVm);
        this.phase1CpuTime = reader.readScaledInt32(1000L, is64BitVm);
        this.phase2Duration = reader.readScaledInt32(1000L, is64BitVm);
        this.phase2CpuTime = reader.readScaledInt32(1000L, is64BitVm);
        this.phase3Duration = reader.readScaledInt32(1000L, is64BitVm);
        this.phase3CpuTime = reader.readScaledInt32(1000L, is64BitVm);
        this.phase4Duration = reader.readScaledInt32(1000L, is64BitVm);
        this.phase4CpuTime = reader.readScaledInt32(1000L, is64BitVm);
        // The virtualized load follows the event-specific data in the stream, so it must stay the
        // last read.
        readVirtualizedLoad(reader, mapInfo, gcStatistic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void print(ProfilingPrintStream printStream) {
        // The base class output comes first, then this event's lines, in an order that differs
        // from the read order.
        super.print(printStream);
        printStream.println("Forced clearing of soft references      : " + (this.clearSoftRefs ? "yes" : "no"));
        // This uses the same version test as the constructor: when ver() is 1 or more these fields
        // hold 0 and are not shown.
        if (ver() < 1) {
            printStream.println("Nr. of unloaded classes                 : " + this.nrOfUnloadedClasses);
        }
        printStream.formatln("Allowed dead space in non-perm gens     : %*B", this.allowedNonPermDeadSpace);
        printStream.formatln("Used dead space in non-perm gens        : %*B", this.usedNonPermDeadSpace);
        if (ver() < 1) {
            printStream.formatln("Allowed dead space in perm gen          : %*B", this.allowedPermDeadSpace);
            printStream.formatln("Used dead space in perm gen             : %*B", this.usedPermDeadSpace);
        }
        printStream.formatln("Phase 1 (marking) duration              : %.2f ms", this.phase1Duration / 1000.0);
        printStream.formatln("Phase 1 (marking) CPU time              : %.2f ms", this.phase1CpuTime / 1000.0);
        printStream.formatln("Phase 2 (address calculation) duration  : %.2f ms", this.phase2Duration / 1000.0);
        printStream.formatln("Phase 2 (address calculation) CPU time  : %.2f ms", this.phase2CpuTime / 1000.0);
        printStream.formatln("Phase 3 (updating pointers) duration    : %.2f ms", this.phase3Duration / 1000.0);
        printStream.formatln("Phase 3 (updating pointers) CPU time    : %.2f ms", this.phase3CpuTime / 1000.0);
        printStream.formatln("Phase 4 (moving objects) duration       : %.2f ms", this.phase4Duration / 1000.0);
        printStream.formatln("Phase 4 (moving objects) CPU time       : %.2f ms", this.phase4CpuTime / 1000.0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getAllowedNonPermDeadSpace() {
        return this.allowedNonPermDeadSpace;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getAllowedPermDeadSpace() {
        // Returns 0 when ver() is 1 or more, because the constructor then reads no perm-gen data.
        return this.allowedPermDeadSpace;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isClearSoftRefs() {
        return this.clearSoftRefs;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getNrOfUnloadedClasses() {
        // Also 0 when ver() is 1 or more, for the same reason.
        return this.nrOfUnloadedClasses;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getUsedNonPermDeadSpace() {
        return this.usedNonPermDeadSpace;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getUsedPermDeadSpace() {
        return this.usedPermDeadSpace;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GcEventType getGcEventType() {
        // Fixed type tag that does not depend on the decoded data.
        return GcEventType.PARALLEL_GC_MARK_SWEEP;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getPhase1CpuTime() {
        return this.phase1CpuTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getPhase1Duration() {
        return this.phase1Duration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getPhase2CpuTime() {
        return this.phase2CpuTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getPhase2Duration() {
        return this.phase2Duration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getPhase3CpuTime() {
        return this.phase3CpuTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getPhase3Duration() {
        return this.phase3Duration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getPhase4CpuTime() {
        return this.phase4CpuTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getPhase4Duration() {
        return this.phase4Duration;
    }

}
