/*
 * Holds the state a GC history keeps across garbage collections: configuration values fixed when
 * it is created, GC numbers and running totals that callers overwrite after each collection, and a
 * buffer of raw GC event records with their type codes. The implementation in this package reads
 * the fixed values from a resource stream, and write emits them back out in the same form. copy
 * produces a new instance from those values. Setters take running totals rather than increments,
 * so each call replaces the previous value instead of adding to it.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.EOFException;
import java.io.IOException;

public interface GCHistoryInitialValues {

    public abstract int getNumberOfGCThreads();

    public abstract int getNumberOfConcurrentGCThreads();

    public abstract long getReservedJavaHeapSize();

    public abstract long getReservedPermGenSize();

    public abstract long getMaxClassSpaceSize();

    public abstract int getPauseTimeTargetMs();

    public abstract int getRsetUpdatingPauseTimePercent();

    public abstract long getHeapRegionSize();

    public abstract int getMaxHeapRegionNum();

    public abstract long getGCNr();

    /**
     * forcedKeyGC marks this GC as a key GC whatever its number; in GCHistoryInitialValuesImpl the
     * flag lasts only until the next call, while hasSeenKeyPacket stays true once any call passed
     * true.
     */
    public abstract void setGCNr(long gcNr, boolean forcedKeyGC);
    
    /**
     * In GCHistoryInitialValuesImpl this is true when the current GC number is a multiple of the
     * key GC distance read at construction, or when the last setGCNr call forced it.
     */
    public abstract boolean isKeyGC();
    
    public abstract long getFullGCNr();

    public abstract void setFullGCNr(long gcNr);

    public abstract long getStartTimestamp();

    public abstract void setCumulativeDuration(long duration);
    
    public abstract long getCumulativeDuration();
    
    public abstract void setCumulativeCpuTime(long cpuTime);
    
    public abstract long getCumulativeCpuTime();
    
    public abstract void setCumulativePageFaults(long pageFaults);

    public abstract long getCumulativePageFaults();

    public abstract void setCumulativeMajorPageFaults(long pageFaults);
    
    public abstract long getCumulativeMajorPageFaults();

    public abstract void setCumulativeMinorPageFaults(long pageFaults);
    
    public abstract long getCumulativeMinorPageFaults();
    
    public abstract void setCumulativeNrOfUnloadedNonArrayClasses(long nrOfClasses);
    
    public abstract long getCumulativeNrOfUnloadedNonArrayClasses();
    
    public abstract void setCumulativeNrOfUnloadedArrayClasses(long nrOfClasses);
    
    public abstract long getCumulativeNrOfUnloadedArrayClasses();
    
    public abstract void setCumulativeBytesAllocatedInPerm(long allocated);

    public abstract long getCumulativeBytesAllocatedInPerm();

    public abstract void setCumulativeBytesFreedInPerm(long freedBytes);
    
    public abstract long getCumulativeBytesFreedInPerm();
    
    public abstract void setCumulativeBytesAllocatedInNonPerm(long allocated);
    
    public abstract long getCumulativeBytesAllocatedInNonPerm();

    public abstract void setCumulativeBytesFreedInNonPerm(long bytesFreed);

    public abstract long getCumulativeBytesFreedInNonPerm();
    
    public abstract void setClearedSoftRefsSum(long refs);
    
    public abstract long getClearedSoftRefsSum();

    public abstract void setEnqueuedSoftRefsSum(long refs);
    
    public abstract long getEnqueuedSoftRefsSum();
    
    public abstract void setClearedWeakRefsSum(long refs);
    
    public abstract long getClearedWeakRefsSum();
    
    public abstract void setEnqueuedWeakRefsSum(long refs);

    public abstract long getEnqueuedWeakRefsSum();

    public abstract void setEnqueuedFinalRefsSum(long refs);

    public abstract long getEnqueuedFinalRefsSum();

    public abstract void setEnqueuedPhantomRefsSum(long refs);
    
    public abstract long getEnqueuedPhantomRefsSum();

    public abstract void setBytesUsedInPermAfterGC(long used);
    
    public abstract long getBytesUsedInPermAfterGC();

    public abstract void setBytesUsedInNonPermAfterGC(long used);
    
    public abstract long getBytesUsedInNonPermAfterGC();

    /**
     * Copies whatever the reader has left into a buffered event and records type at the same
     * index, so getGCEvents and getGCEventTypes line up element by element until clearGCEvents
     * empties both.
     */
    public abstract void addGCEvent(ResourceReader reader, int type, MappingInformation mapInfo) throws IOException;
    
    public abstract ByteArrayBasicResourceReader[] getGCEvents();
    
    public abstract int[] getGCEventTypes();
    
    public abstract void clearGCEvents();
    
    /**
     * Decodes three load averages from one 16-bit value using the thresholds read at construction;
     * entries of -1.0 mean no data or undefined.
     */
    public abstract double[] readSystemLoadAverage(ByteArrayBasicResourceReader reader) throws EOFException;
    
    public abstract int getMaxObjectAge();
    
    public abstract int getNrOfFullGcsBeforeCompaction();

    public abstract int getMinObjectSize();
    
    public abstract long getNrOfArrayClassesAfterLastGc();
    
    public abstract void setNrOfArrayClassesAfterLastGc(long nrOfArrayClasses);
    
    public abstract long getNrOfNonArrayClassesAfterLastGc();
    
    public abstract void setNrOfNonArrayClassesAfterLastGc(long nrOfNonArrayClasses);
    
    /**
     * Emits the fixed values in the order the reading constructor expects, so the output can be
     * read back into a new instance.
     */
    public abstract void write(PacketResourceWriter writer) throws IOException;
        
    public abstract GCHistoryInitialValues copy();
    
    public abstract boolean isExact();
    
    public abstract boolean hasSeenKeyPacket();

    /**
     * In GCHistoryInitialValuesImpl, passing false turns off only the tolerance checks on the perm
     * byte totals and the freed non-perm total; the other setter assertions stay active.
     */
    public abstract void enableCumulativeValueAssertions(boolean enable);
}
