/*
 * Decodes one CMS initial-marking event and keeps the values for the getters and for print. After
 * the base header, timestamp and durations, the constructor reads old-generation used and
 * committed sizes scaled against stats.getMaxOldGenSize(). It then reads perm sizes scaled against
 * the reserved perm size from the GC history initial values, two class counts, and two value
 * triples. An optional flag array comes last. Its first entry decides isParallel, and from that
 * the thread count.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventCmsInitialMarking;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

final public class GcEventCmsInitialMarkingImpl extends GcDurationEventBaseImpl
    implements GcEventCmsInitialMarking
{
    // metrics
    private final long bytesInOld;
    private final long committedBytesInOld;
    private final long permUsed;
    private final long permCommitted;
    private final long nrOfNonArrayClasses;
    private final long nrOfArrayClasses;
    private final double[] systemLoadAverage;
    private final double[] virtualCpuUtilization;
    private final int nrOfThreads;
    private final boolean isParallel;

    public GcEventCmsInitialMarkingImpl(ByteArrayBasicResourceReader input, MappingInformation mapInfo, GcStatisticImpl stats) throws IOException {
        // The base constructor reads first; the reads below continue from the reader's position,
        // so their order must match the record.
        super(input, mapInfo, stats);
        
        readTimestamp(input, mapInfo, stats);
        readDurationsAndPageFaults(input, mapInfo, stats);
        
        GCHistoryInitialValues hist = mapInfo.getGcHistoryInitialValues();
        boolean exact = stats.isExact();
        
        // Used and committed sizes go through two different reader methods against the same
        // reference size, so the stream encodes the two differently.
        bytesInOld = input.readInt64Percentage(stats.getMaxOldGenSize(), exact);
        committedBytesInOld = input.readInt64InvPercentage(stats.getMaxOldGenSize(), exact);
        // Perm values are scaled against the reserved perm size from the history values, not
        // against an old-generation size.
        permUsed = input.readInt64Percentage(hist.getReservedPermGenSize(), exact);
        permCommitted = input.readInt64InvPercentage(hist.getReservedPermGenSize(), exact);
        nrOfNonArrayClasses = input.readCompressedInt64();
        nrOfArrayClasses = input.readCompressedInt64();
        
        // Two triples read by the same method; print uses indexes 0 to 2 of each.
        systemLoadAverage = hist.readSystemLoadAverage(input);
        virtualCpuUtilization = hist.readSystemLoadAverage(input);
        
        // Optional data fields
        boolean[] dataFields = (input.hasNext() ? input.readBooleanArray() : new boolean[8]);
        
        // If the reader has no data left, an all-false eight-entry array stands in. isParallel is
        // then false and nrOfThreads 1, so records that end after the triples still decode.
        isParallel = dataFields[0];
        // Example: isParallel true gives the GC thread count from the history values; false gives
        // 1.
        nrOfThreads = isParallel ? hist.getNumberOfGCThreads() : 1;
    }

    @Override
    public void print(ProfilingPrintStream ps) {
        // Base output comes first, then the parallel flag and thread count, then sizes, class
        // counts and the two triples.
        super.print(ps);
        ps.println("Initial marking "+"was parallel            : " + (isParallel ? "yes" : "no"));
        ps.println("Number of parallel threads              : " + nrOfThreads);
        
        ps.formatln("Used in old gen before event            : %*B", bytesInOld);
        ps.formatln("Committed in old gen before event       : %*B", committedBytesInOld);
        ps.formatln("Used in perm gen before event           : %*B", permUsed);
        ps.formatln("Committed in perm gen before event      : %*B", permCommitted);
        ps.println("Non-array classes loaded before event   : " + nrOfNonArrayClasses);
        ps.println("Array classes loaded before event       : " + nrOfArrayClasses);
        
        ps.formatln("System load average                     : %.2f, %.2f, %.2f", systemLoadAverage[0], systemLoadAverage[1], systemLoadAverage[2]);
        ps.formatln("Host CPU utilization (virtualized)      : %.2f, %.2f, %.2f", virtualCpuUtilization[0], virtualCpuUtilization[1], virtualCpuUtilization[2]);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsInitialMarking#getBytesInOld()
     */
    @Override
    public long getBytesInOld() {
        return bytesInOld;
    }


    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsInitialMarking#getCommittedBytesInOld()
     */
    @Override
    public long getCommittedBytesInOld() {
        return committedBytesInOld;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsInitialMarking#getPermUsed()
     */
    @Override
    public long getPermUsed() {
        return permUsed;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsInitialMarking#getPermCommitted()
     */
    @Override
    public long getPermCommitted() {
        return permCommitted;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsInitialMarking#getNrOfNonArrayClasses()
     */
    @Override
    public long getNrOfNonArrayClasses() {
        return nrOfNonArrayClasses;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsInitialMarking#getNrOfArrayClasses()
     */
    @Override
    public long getNrOfArrayClasses() {
        return nrOfArrayClasses;
    }

    @Override
    public GcEventType getGcEventType() {
        return GcEventType.CMS_INITIAL_MARKING;
    }

    @Override
    public double[] getSystemLoadAverage() {
        // Returns a copy so the stored array cannot be changed by callers.
        return systemLoadAverage.clone();
    }

    @Override
    public double[] getVirtualCpuUtilization() {
        // Returns a copy, as getSystemLoadAverage does.
        return virtualCpuUtilization.clone();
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
        // Always reports this phase as not concurrent.
        return false;
    }

}
