/*
 * Decodes one parallel-GC scavenge event, including survivor counts and sizes per object age, and
 * prints it. After the base class and the shared timestamp, duration and generation reads, the
 * constructor reads the promotion-failure flag, three steal counters, the PLAB size and two age
 * tables. It ends with the virtualized load, in the fixed order that the byte stream needs. The
 * getters hand out copies of the age tables, so callers cannot change the stored arrays.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventParallelGcScavenge;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

/**
 * Garbage collection event class for "parallel garbage collection" (ParGC).<BR>
 */
public final class GcEventParallelGcScavengeImpl extends GcEventGenerationalImpl implements GcEventParallelGcScavenge {
    private final boolean promotionFailed;

    private final long successfulSteals;

    private final long failedSteals;

    private final long failedStealsWithYield;

    private final int ageCounts[];

    private final int ageSizes[];

    private final long plabSize;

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
    public GcEventParallelGcScavengeImpl(ByteArrayBasicResourceReader reader, MappingInformation mapInfo,
            GcStatisticImpl gcStatistic) throws IOException {
        super(reader, mapInfo, gcStatistic);
        readTimestamp(reader, mapInfo, gcStatistic);
        readDurationsAndPageFaults(reader, mapInfo, gcStatistic);
        readGenerationsAndLoad(reader, mapInfo, gcStatistic);
        GCHistoryInitialValues initVals = mapInfo.getGcHistoryInitialValues();
        boolean is64BitVm = gcStatistic.isExact();

        // The read order of these fields matches the stream layout, so it must not change.
        this.promotionFailed = reader.readBoolean();
        this.successfulSteals = reader.readCompressedInt32();
        this.failedSteals = reader.readCompressedInt32();
        this.failedStealsWithYield = reader.readCompressedInt32();
        // The PLAB size is read with a scale of 1024.
        this.plabSize = reader.readScaledInt32(1024L, is64BitVm);

        // Both tables always have 32 slots. Only indexes 0 to getMaxObjectAge() are filled and the
        // rest stay 0, so the loops below need a maximum age below 32.
        this.ageCounts = new int[32];
        this.ageSizes = new int[32];

        // read surviving objects per age
        long objectsCeil = gcStatistic.getMaxYoungGenSize() / initVals.getMinObjectSize();
        // The count ceiling is the max young-gen size divided by the minimum object size, for
        // example 1,048,576 / 16 = 65,536; a minimum size of 0 throws ArithmeticException. The
        // total rc is decoded against that ceiling, then each age's count is decoded against rc
        // and narrowed to int.
        long rc = reader.readInt64Percentage(objectsCeil, is64BitVm);
        for (int i = 0; i <= initVals.getMaxObjectAge(); i++) {
            int a = (int) reader.readInt64Percentage(rc, is64BitVm);
            this.ageCounts[i] = a;
        }

        // read surviving objectsize per age
        objectsCeil = gcStatistic.getMaxYoungGenSize();
        // Sizes use the max young-gen size itself as the ceiling, with the same two-step decoding
        // of a total followed by one share per age.
        rc = reader.readInt64Percentage(objectsCeil, is64BitVm);
        for (int i = 0; i <= initVals.getMaxObjectAge(); i++) {
            int a = (int) reader.readInt64Percentage(rc, is64BitVm);
            this.ageSizes[i] = a;
        }

        readVirtualizedLoad(reader, mapInfo, gcStatistic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void print(ProfilingPrintStream printStream) {
        super.print(printStream);
        printStream.println("Promotion failed                        : " + (this.promotionFailed ? "yes" : "no"));
        printStream.println("Number of successful steal operations   : " + this.successfulSteals);
        printStream.println("Number of failed steal operations       : " + this.failedSteals);
        printStream.println("Number of failed steals and yields      : " + this.failedStealsWithYield);
        printStream.formatln("Size of 'to' space PLAB (per thread)    : %*B", this.plabSize);
        // Prints all 32 slots, including the zero slots above the maximum age.
        for (int i = 0; i < this.ageCounts.length; i++) {
            printStream.formatln("Objects of age %2d                       : %d, %*B", i, this.ageCounts[i], this.ageSizes[i]);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPromotionFailed() {
        return this.promotionFailed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GcEventType getGcEventType() {
        return GcEventType.PARALLEL_GC_SCAVENGE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] getAgeCounts() {
        // The copy keeps callers from changing the stored table.
        int[] ac = new int[this.ageCounts.length];
        System.arraycopy(this.ageCounts, 0, ac, 0, ac.length);
        return ac;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] getAgeSizes() {
        int[] as = new int[this.ageSizes.length];
        System.arraycopy(this.ageSizes, 0, as, 0, as.length);
        return as;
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
    public long getPLABSize() {
        return this.plabSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getSuccessfulSteals() {
        return this.successfulSteals;
    }
}
