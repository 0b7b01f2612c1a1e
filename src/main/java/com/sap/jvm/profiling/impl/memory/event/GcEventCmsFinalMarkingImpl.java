/*
 * Decodes one CMS final-marking event from a byte reader and keeps every value in final fields for
 * the getters and for print. The constructor has to read in the exact order the record is laid
 * out. That order is the base header, then the timestamp, then durations and page faults, then the
 * counters and parallel flags, then the scaled timings, then six work-stealing counters, and last
 * two value triples read through the GC history initial values. Some counts and timings exist only
 * when ver() is below 1; otherwise they are not read, are stored as 0, and print leaves them out.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventCmsFinalMarking;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

final public class GcEventCmsFinalMarkingImpl extends GcDurationEventBaseImpl
    implements GcEventCmsFinalMarking
{
    /**
     * Not taken from the stream but derived in the constructor: 1 when neither remarking nor
     * reference processing was parallel, otherwise the GC thread count from the history initial
     * values.
     */
    private final int nrOfThreads;
    
    // metrics
    private final long nrOfCardsCleaned;
    /**
     * This field and the next are 0 whenever ver() is 1 or more, because the stream then holds no
     * value for them.
     */
    private final long nrOfNonArrayClassesUnloaded;
    private final long nrOfArrayClassesUnloaded;
    private final boolean isRemarkingParallel;
    private final boolean isReferenceProcessingParallel;
    /**
     * The timing fields hold thousandths of a millisecond: print divides them by 1E3 and labels
     * the result ms.
     */
    private final long remarkingDuration;
    private final long remarkingCpuTime;
    private final long classUnloadingDuration;
    private final long classUnloadingCpuTime;
    private final long symbolUnloadingDuration;
    private final long symbolUnloadingCpuTime;
    private final long referenceHandlingDuration;
    private final long referenceHandlingCpuTime;
    private final long referenceEqueueingDuration;
    private final long referenceEqueueingCpuTime;
    private final long successfulSteals;
    private final long failedSteals;
    private final long successfulOverflowRefills;
    private final long successfulOverflowRefillObjects;
    private final long failedOverflowRefills;
    private final long failedStealsWithYield;
    /**
     * print reads indexes 0, 1 and 2, so it needs at least three entries.
     */
    private final double[] systemLoadAverage;
    /**
     * Filled by the same readSystemLoadAverage call as systemLoadAverage, so both triples share
     * one encoding.
     */
    private final double[] virtualCpuUtilization;

    public GcEventCmsFinalMarkingImpl(ByteArrayBasicResourceReader input, MappingInformation mapInfo, GcStatisticImpl stats) throws IOException {
        // The base constructor reads first, and every read below continues from the reader's
        // current position. Reordering any read shifts all later fields.
        super(input, mapInfo, stats);
        
        // The timestamp and the durations with page faults come before all of this event's own
        // metrics in the record.
        readTimestamp(input, mapInfo, stats);
        readDurationsAndPageFaults(input, mapInfo, stats);
        
        // Supplies the GC thread count for nrOfThreads and the reader for the two trailing value
        // triples.
        GCHistoryInitialValues hist = mapInfo.getGcHistoryInitialValues();
        // The same exact flag goes to every scaled timing read below.
        boolean exact = stats.isExact();

        nrOfCardsCleaned = input.readCompressedInt64();
        // The ternaries skip the read entirely when ver() is 1 or more, so the reader stays
        // aligned with records that lack these counts.
        nrOfNonArrayClassesUnloaded = (ver() < 1) ? input.readCompressedInt64() : 0;
        nrOfArrayClassesUnloaded = (ver() < 1) ? input.readCompressedInt64() : 0;
        // Only entries 0 and 1 are used; an array with fewer than two entries makes the next lines
        // throw ArrayIndexOutOfBoundsException.
        boolean[] parallelFlags = input.readBooleanArray();
        isRemarkingParallel = parallelFlags[0];
        isReferenceProcessingParallel = parallelFlags[1];
        // find out number of threads
        if (!isRemarkingParallel && !isReferenceProcessingParallel) {
            // With both flags false the count is 1. If either flag is true the full GC thread
            // count is used, even when only reference processing ran in parallel.
            nrOfThreads = 1;
        } else {
            nrOfThreads = hist.getNumberOfGCThreads();
        }
        
        // Each timing is a scaled 32-bit read with factor 1000, stored as long.
        remarkingDuration = input.readScaledInt32(1000L, exact);
        remarkingCpuTime = input.readScaledInt32(1000L, exact);
        // The class unloading timings follow the same ver() rule as the class counts: read only
        // below 1, else 0.
        classUnloadingDuration = (ver() < 1) ? input.readScaledInt32(1000L, exact) : 0;
        classUnloadingCpuTime = (ver() < 1) ? input.readScaledInt32(1000L, exact) : 0;
        symbolUnloadingDuration = input.readScaledInt32(1000L, exact);
        symbolUnloadingCpuTime = input.readScaledInt32(1000L, exact);
        referenceHandlingDuration = input.readScaledInt32(1000L, exact);
        referenceHandlingCpuTime = input.readScaledInt32(1000L, exact);
        referenceEqueueingDuration = input.readScaledInt32(1000L, exact);
        referenceEqueueingCpuTime = input.readScaledInt32(1000L, exact);

        // Six compressed 32-bit counters, in this fixed order, widened into long fields.
        successfulSteals = input.readCompressedInt32();
        failedSteals = input.readCompressedInt32();
        successfulOverflowRefills = input.readCompressedInt32();
        successfulOverflowRefillObjects = input.readCompressedInt32();
        failedOverflowRefills = input.readCompressedInt32();
        failedStealsWithYield = input.readCompressedInt32();
        systemLoadAverage = hist.readSystemLoadAverage(input);
        // Read with the same method as the load average, so it consumes the next encoded triple in
        // the same format.
        virtualCpuUtilization = hist.readSystemLoadAverage(input);
    }

    /**
     * Writes the base output, then flags, thread count and counters, then timings as milliseconds
     * with two decimals, and last the two triples. Class counts and class unloading times appear
     * only when ver() is below 1.
     */
    @Override
    public void print(ProfilingPrintStream ps) {
        super.print(ps);
        
        ps.println("Remarking was parallel                  : " + (isRemarkingParallel ? "yes" : "no"));
        ps.println("Number of parallel threads              : " + nrOfThreads);
        ps.println("Number of cards cleaned                 : " + nrOfCardsCleaned);
        ps.println("Reference processing was parallel       : " + (isReferenceProcessingParallel ? "yes" : "no"));
        
        if (ver() < 1) {
            ps.println("Non-array classes unloaded              : " + nrOfNonArrayClassesUnloaded);
            ps.println("Array classes unloaded                  : " + nrOfArrayClassesUnloaded);
        }
        ps.println("Number of successful steal operations   : " + successfulSteals);
        ps.println("Number of failed steal operations       : " + failedSteals);
        ps.println("Number of successful overflow refills   : " + successfulOverflowRefills);
        ps.println("Number of objs from overflow refills    : " + successfulOverflowRefillObjects);
        ps.println("Number of failed overflow refills       : " + failedOverflowRefills);
        ps.println("Number of failed steals and yields      : " + failedStealsWithYield);
        
        // Example: a stored 2500 prints as "2.50 ms".
        ps.formatln("Remarking duration                      : %.2f ms", remarkingDuration/1E3);
        ps.formatln("Remarking CPU time                      : %.2f ms", remarkingCpuTime/1E3);
        if (ver() < 1) {
            ps.formatln("Class unloading duration                : %.2f ms", classUnloadingDuration/1E3);
            ps.formatln("Class unloading CPU time                : %.2f ms", classUnloadingCpuTime/1E3);
        }
        ps.formatln("Symbol unloading duration               : %.2f ms", symbolUnloadingDuration/1E3);
        ps.formatln("Symbol unloading CPU time               : %.2f ms", symbolUnloadingCpuTime/1E3);
        ps.formatln("Reference processing duration           : %.2f ms", referenceHandlingDuration/1E3);
        ps.formatln("Reference processing CPU time           : %.2f ms", referenceHandlingCpuTime/1E3);
        ps.formatln("Reference enqueueing duration           : %.2f ms", referenceEqueueingDuration/1E3);
        ps.formatln("Reference enqueueing CPU time           : %.2f ms", referenceEqueueingCpuTime/1E3);

        // Only the first three entries of each triple are printed.
        ps.formatln("System load average                     : %.2f, %.2f, %.2f", systemLoadAverage[0], systemLoadAverage[1], systemLoadAverage[2]);
        ps.formatln("Host CPU utilization (virtualized)      : %.2f, %.2f, %.2f", virtualCpuUtilization[0], virtualCpuUtilization[1], virtualCpuUtilization[2]);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsFinalMarking#getNrOfArrayClassesUnloaded()
     */
    @Override
    public long getNrOfArrayClassesUnloaded() {
        // Returns 0 for records with ver() of 1 or more, since the value was never read.
        return nrOfArrayClassesUnloaded;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsFinalMarking#getNrOfCardsCleaned()
     */
    @Override
    public long getNrOfCardsCleaned() {
        return nrOfCardsCleaned;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsFinalMarking#getNrOfNonArrayClassesUnloaded()
     */
    @Override
    public long getNrOfNonArrayClassesUnloaded() {
        return nrOfNonArrayClassesUnloaded;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsFinalMarking#getNrOfThreads()
     */
    @Override
    public int getNrOfThreads() {
        // Returns the derived count described at the field, not a stream value.
        return nrOfThreads;
    }

    @Override
    public GcEventType getGcEventType() {
        return GcEventType.CMS_FINAL_MARKING;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsFinalMarking#getClassUnloadingCpuTime()
     */
    @Override
    public long getClassUnloadingCpuTime() {
        // Returns 0 for records with ver() of 1 or more, like getClassUnloadingDuration.
        return classUnloadingCpuTime;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsFinalMarking#getClassUnloadingDuration()
     */
    @Override
    public long getClassUnloadingDuration() {
        return classUnloadingDuration;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsFinalMarking#getFailedOverflowRefills()
     */
    @Override
    public long getFailedOverflowRefills() {
        return failedOverflowRefills;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsFinalMarking#getFailedSteals()
     */
    @Override
    public long getFailedSteals() {
        return failedSteals;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsFinalMarking#getFailedStealsWithYield()
     */
    @Override
    public long getFailedStealsWithYield() {
        return failedStealsWithYield;
    }

    @Override
    public long getReferenceEqueueingCpuTime() {
        return referenceEqueueingCpuTime;
    }

    @Override
    public long getReferenceEqueueingDuration() {
        return referenceEqueueingDuration;
    }
    
    @Override
    public long getReferenceHandlingCpuTime() {
        return referenceHandlingCpuTime;
    }

    @Override
    public long getReferenceHandlingDuration() {
        return referenceHandlingDuration;
    }

    @Override
    public long getRemarkingCpuTime() {
        return remarkingCpuTime;
    }

    @Override
    public long getRemarkingDuration() {
        return remarkingDuration;
    }

    @Override
    public long getSuccessfulOverflowRefillObjects() {
        return successfulOverflowRefillObjects;
    }

    @Override
    public long getSuccessfulOverflowRefills() {
        return successfulOverflowRefills;
    }

    @Override
    public long getSuccessfulSteals() {
        return successfulSteals;
    }

    @Override
    public long getSymbolUnloadingCpuTime() {
        return symbolUnloadingCpuTime;
    }

    @Override
    public long getSymbolUnloadingDuration() {
        return symbolUnloadingDuration;
    }

    @Override
    public double[] getSystemLoadAverage() {
        // Returns a copy, so callers cannot change the array that print uses.
        return systemLoadAverage.clone();
    }

    @Override
    public boolean isReferenceProcessingParallel() {
        return isReferenceProcessingParallel;
    }

    @Override
    public boolean isRemarkingParallel() {
        return isRemarkingParallel;
    }

    @Override
    public double[] getVirtualCpuUtilization() {
        // Returns a copy, for the same reason as getSystemLoadAverage.
        return virtualCpuUtilization.clone();
    }

    @Override
    public boolean isConcurrent() {
        // Always reports this phase as not concurrent, whatever the stream held.
        return false;
    }

}
