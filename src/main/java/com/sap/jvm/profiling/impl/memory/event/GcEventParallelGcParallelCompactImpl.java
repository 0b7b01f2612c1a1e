/*
 * Decodes one parallel-GC parallel-compact event from a byte reader and prints it. After the base
 * class, the constructor reads the timestamp, the durations and page faults, and the generations.
 * It then reads the dead-space values, the perm-gen fields that depend on the version, the
 * soft-reference flag, eight phase times and three steal counters. It ends with the virtualized
 * load. The reads must keep this order because each one takes the next bytes of the stream. The
 * thread count comes from the history's initial values, not from the event bytes.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventParallelGcParallelCompact;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

/**
 * Garbage collection event class for "parallel garbage collection" (ParGC).<BR>
 */
public final class GcEventParallelGcParallelCompactImpl extends GcEventGenerationalImpl implements
        GcEventParallelGcParallelCompact {
    private final long allowedNonPermDeadSpace;

    private final long usedNonPermDeadSpace;

    private final long allowedPermDeadSpace;

    private final long usedPermDeadSpace;

    private final boolean clearSoftRefs;

    private final long nrOfUnloadedClasses;

    private final int nrOfParallelCompactThreads;

    private final long phase1Duration;

    private final long phase1CpuTime;

    private final long phase2Duration;

    private final long phase2CpuTime;

    private final long phase3Duration;

    private final long phase3CpuTime;

    private final long phase4Duration;

    private final long phase4CpuTime;

    private final long successfulSteals;

    private final long failedSteals;

    private final long failedStealsWithYield;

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
    public GcEventParallelGcParallelCompactImpl(ByteArrayBasicResourceReader reader, MappingInformation mapInfo,
            GcStatisticImpl gcStatistic) throws IOException {
        super(reader, mapInfo, gcStatistic);
        // Sequential reads: the position of each call fixes which bytes the following fields
        // decode.
        readTimestamp(reader, mapInfo, gcStatistic);
        readDurationsAndPageFaults(reader, mapInfo, gcStatistic);
        readGenerationsAndLoad(reader, mapInfo, gcStatistic);
        GCHistoryInitialValues initVals = mapInfo.getGcHistoryInitialValues();
        // The isExact flag of the statistic is passed to every percentage and scaled read in this
        // constructor.
        boolean is64BitVm = gcStatistic.isExact();
        byte logBytesPerWord = mapInfo.getSession().getSystemInfo().getLogBytesPerWord();
        // The ceiling here is the maximum old-gen size from the statistic rather than the reserved
        // heap size. The result is shifted by logBytesPerWord, so 50 with logBytesPerWord 3 gives
        // 400.
        this.allowedNonPermDeadSpace = reader.readInt64Percentage(gcStatistic.getMaxOldGenSize(), is64BitVm) << logBytesPerWord;
        this.usedNonPermDeadSpace = reader.readInt64Percentage(gcStatistic.getMaxOldGenSize(), is64BitVm) << logBytesPerWord;
        // When ver() is 1 or more, no perm-gen bytes or unloaded-class count are read and these
        // fields become 0. The perm values are not shifted by logBytesPerWord.
        this.allowedPermDeadSpace = ver() < 1 ? reader.readInt64Percentage(initVals.getReservedPermGenSize(), is64BitVm) : 0;
        this.usedPermDeadSpace = ver() < 1 ? reader.readInt64Percentage(initVals.getReservedPermGenSize(), is64BitVm) : 0;
        this.nrOfUnloadedClasses = ver() < 1 ? reader.readCompressedInt64() : 0;
        // Taken from the history's initial values, so it uses no stream bytes. Every event built
        // from the same initial values gets the same count.
        this.nrOfParallelCompactThreads = initVals.getNumberOfGCThreads();
        this.clearSoftRefs = reader.readBoolean();
        // Phase times are scaled by 1000 and later divided by 1000.0 for display in milliseconds;
        // a stored 12340 prints as "12.34 ms".
        this.phase1Duration = reader.readScaledInt32(1000L, is64BitVm);
        this.phase1CpuTime = reader.readScaledInt32(1000L, is64BitVm);
        this.phase2Duration = reader.readScaledInt32(1000L, is64BitVm);
        this.phase2CpuTime = reader.readScaledInt32(1000L, is64BitVm);
        this.phase3Duration = reader.readScaledInt32(1000L, is64BitVm);
        this.phase3CpuTime = reader.readScaledInt32(1000L, is64BitVm);
        this.phase4Duration = reader.readScaledInt32(1000L, is64BitVm);
        this.phase4CpuTime = reader.readScaledInt32(1000L, is64BitVm);
        // The three steal counters follow the phase times as compressed 32-bit integers and are
        // widened into long fields.
        this.successfulSteals = reader.readCompressedInt32();
        this.failedSteals = reader.readCompressedInt32();
        this.failedStealsWithYield = reader.readCompressedInt32();

        // The virtualized load closes the event's data and must remain the final read.
        readVirtualizedLoad(reader, mapInfo, gcStatistic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void print(ProfilingPrintStream printStream) {
        // The base class lines come first. The thread count and steal counters are printed before
        // the dead-space values, unlike their order in the stream.
        super.print(printStream);
        printStream.println("Forced clearing of soft references      : " + (this.clearSoftRefs ? "yes" : "no"));
        // Same version test as the constructor, so a count that was never read is not shown as 0.
        if (ver() < 1) {
            printStream.println("Nr. of unloaded classes                 : " + this.nrOfUnloadedClasses);
        }
        printStream.println("Nr. of parallel compact threads         : " + this.nrOfParallelCompactThreads);
        printStream.println("Number of successful steal operations   : " + this.successfulSteals);
        printStream.println("Number of failed steal operations       : " + this.failedSteals);
        printStream.println("Number of failed steals and yields      : " + this.failedStealsWithYield);
        printStream.formatln("Allowed dead space in non-perm gens     : %*B", this.allowedNonPermDeadSpace);
        printStream.formatln("Used dead space in non-perm gens        : %*B", this.usedNonPermDeadSpace);
        // Perm-gen lines appear only when ver() is below 1, which is when the constructor read
        // them.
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
        // Returns 0 when ver() is 1 or more.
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
        // Returns 0 when ver() is 1 or more.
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
     * 
     * {@inheritDoc}
     */
    @Override
    public int getNrOfParallelCompactThreads() {
        // The value comes from the initial values rather than from this event's bytes.
        return this.nrOfParallelCompactThreads;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GcEventType getGcEventType() {
        // Fixed type tag for this event class.
        return GcEventType.PARALLEL_GC_PARALLEL_COMPACT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getFailedSteals() {
        return this.failedSteals;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getFailedStealsWithYield() {
        return this.failedStealsWithYield;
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

    /**
     * {@inheritDoc}
     */
    @Override
    public long getSuccessfulSteals() {
        return this.successfulSteals;
    }
}
