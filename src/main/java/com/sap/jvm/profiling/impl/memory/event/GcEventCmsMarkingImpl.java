/*
 * Decodes a CMS marking event and keeps its values for the getters and for print. The constructor
 * reads the base header, the timestamp, and durations with page faults. Then comes a flag array
 * with concurrent at index 0 and parallel at index 1. The thread count is derived from the
 * parallel flag rather than read. Last come six work-stealing counters, in fixed order. Unlike the
 * final and initial marking classes, isConcurrent here comes from the stream instead of a
 * constant.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventCmsMarking;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

/**
 * An event holds Information about concurrent mark phase for CMS
 */
final public class GcEventCmsMarkingImpl extends GcDurationEventBaseImpl
    implements GcEventCmsMarking
{
    // metrics
    private final boolean isConcurrent;
    private final boolean isParallel;
    private final int nrOfGcThreads;
    private final long successfulSteals;
    private final long failedSteals;
    private final long successfulOverflowRefills;
    private final long successfulOverflowRefillObjects;
    private final long failedOverflowRefills;
    private final long failedStealsWithYield;
    

    public GcEventCmsMarkingImpl(ByteArrayBasicResourceReader input,
            MappingInformation mapInfo, GcStatisticImpl stats)
            throws IOException {
        // The base constructor reads first; the reads below continue from the reader's position,
        // so their order must match the record.
        super(input, mapInfo, stats);

        readTimestamp(input, mapInfo, stats);
        readDurationsAndPageFaults(input, mapInfo, stats);

        // Used only to look up the concurrent GC thread count.
        GCHistoryInitialValues hist = mapInfo.getGcHistoryInitialValues();
        
        // Only entries 0 and 1 are used; an array with fewer than two entries throws
        // ArrayIndexOutOfBoundsException.
        boolean[] fields = input.readBooleanArray();
        isConcurrent = fields[0];
        isParallel = fields[1];
        // The thread count comes from the concurrent GC thread count in the history values, or is 1
        // when the marking did not run in parallel.
        nrOfGcThreads = isParallel ? hist.getNumberOfConcurrentGCThreads() : 1;

        // Six compressed 32-bit counters, in this fixed order, widened into long fields.
        successfulSteals = input.readCompressedInt32();
        failedSteals = input.readCompressedInt32();
        successfulOverflowRefills = input.readCompressedInt32();
        successfulOverflowRefillObjects = input.readCompressedInt32();
        failedOverflowRefills = input.readCompressedInt32();
        failedStealsWithYield = input.readCompressedInt32();
    }

    @Override
    public void print(ProfilingPrintStream ps) {
        // Base output comes first, then both flags, the derived thread count and the six counters
        // in read order.
        super.print(ps);
        ps.println("Marking was concurrent                  : " + (isConcurrent ? "yes" : "no"));
        ps.println("Marking was parallel                    : " + (isParallel ? "yes" : "no"));
        ps.println("Number of parallel marking threads      : " + nrOfGcThreads);
        ps.println("Number of successful steal operations   : " + successfulSteals);
        ps.println("Number of failed steal operations       : " + failedSteals);
        ps.println("Number of successful overflow refills   : " + successfulOverflowRefills);
        ps.println("Number of objects from overflow refills : " + successfulOverflowRefillObjects);
        ps.println("Number of failed overflow refills       : " + failedOverflowRefills);
        ps.println("Number of failed steals and yields      : " + failedStealsWithYield);
    }

    @Override
    public boolean isConcurrent() {
        // Returns the flag read from the stream rather than a fixed value.
        return isConcurrent;
    }
    
    @Override
    public GcEventType getGcEventType() {
        return GcEventType.CMS_MARKING;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsMarking#getFailedOverflowRefills()
     */
    @Override
    public long getFailedOverflowRefills() {
        return failedOverflowRefills;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsMarking#getFailedSteals()
     */
    @Override
    public long getFailedSteals() {
        return failedSteals;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsMarking#getFailedStealsWithYield()
     */
    @Override
    public long getFailedStealsWithYield() {
        return failedStealsWithYield;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsMarking#getNrOfGcThreads()
     */
    @Override
    public int getNrOfGcThreads() {
        // Example: with the parallel flag true this is the concurrent GC thread count from the
        // history values; with it false, 1.
        return nrOfGcThreads;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsMarking#getSuccessfulOverflowRefillObjects()
     */
    @Override
    public long getSuccessfulOverflowRefillObjects() {
        return successfulOverflowRefillObjects;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsMarking#getSuccessfulOverflowRefills()
     */
    @Override
    public long getSuccessfulOverflowRefills() {
        return successfulOverflowRefills;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsMarking#getSuccessfulSteals()
     */
    @Override
    public long getSuccessfulSteals() {
        return successfulSteals;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsMarking#isParallel()
     */
    @Override
    public boolean isParallel() {
        return isParallel;
    }

}
