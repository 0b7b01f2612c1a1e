/*
 * Declares the state needed to start a GC history. Fixed JVM settings are exposed only through
 * getters: GC thread counts, reserved heap and perm-gen sizes, maximum object age, the full-GC
 * count before compaction and the minimum object size. GC numbers, cumulative totals,
 * reference-processing sums and after-GC usage figures each pair a getter with a setter. Raw GC
 * events are added through addGCEvent, read back as readers and type codes, and removed with
 * clearGCEvents. Implementations can also be serialized with write and duplicated with copy.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.EOFException;
import java.io.IOException;

/**
 * Interface to define all values that are necessary to initialize a GC history.
 * 
 */
public interface GCHistoryInitialValues {
	public int getNumberOfGCThreads();
	public int getNumberOfConcurrentGCThreads();
	public long getReservedJavaHeapSize();
	public long getReservedPermGenSize();
	public long getGCNr();
	/**
	 * setGCNr is the only setter that takes an exactness flag with its value; setFullGCNr has
	 * none.
	 */
	public void setGCNr(long gcNr, boolean exact);
	public boolean isKeyGC();
	public long getFullGCNr();
	public void setFullGCNr(long fullGcNr);
	public long getStartTimestamp();
	/**
	 * Each cumulative counter from here on has both a setter and a getter, unlike the read-only
	 * settings above.
	 */
	public void setCumulativeDuration(long cumulativeDuration);
	public long getCumulativeDuration();	
	public void setCumulativeCpuTime(long cumulativeCpuTime);
	public long getCumulativeCpuTime();
	public void setCumulativePageFaults(long cumulativePageFaults);
	public long getCumulativePageFaults();
	public void setCumulativeMajorPageFaults(long cumulativeMajorPageFaults);
	public long getCumulativeMajorPageFaults();
	public void setCumulativeMinorPageFaults(long cumulativeMinorPageFaults);
	public long getCumulativeMinorPageFaults();
	public void setCumulativeNrOfUnloadedNonArrayClasses(long cumulativeNrOfUnloadedNonArrayClasses);
	public long getCumulativeNrOfUnloadedNonArrayClasses();
	public void setCumulativeNrOfUnloadedArrayClasses(long cumulativeNrOfUnloadedArrayClasses);
	public long getCumulativeNrOfUnloadedArrayClasses();
    public void setCumulativeBytesAllocatedInPerm(long cumulativeBytesAllocatedInPerm);
    public long getCumulativeBytesAllocatedInPerm();
    public void setCumulativeBytesFreedInPerm(long cumulativeBytesFreedInPerm);
    public long getCumulativeBytesFreedInPerm();
    public void setCumulativeBytesAllocatedInNonPerm(long cumulativeBytesAllocatedInNonPerm);
    public long getCumulativeBytesAllocatedInNonPerm();
    public void setCumulativeBytesFreedInNonPerm(long cumulativeBytesFreedInNonPerm);
    public long getCumulativeBytesFreedInNonPerm();
    public void setClearedSoftRefsSum(long clearedSoftRefsSum);
    public long getClearedSoftRefsSum();
    public void setEnqueuedSoftRefsSum(long enqueuedSoftRefsSum);
    public long getEnqueuedSoftRefsSum();
    public void setClearedWeakRefsSum(long clearedWeakRefsSum);
    public long getClearedWeakRefsSum();
    public void setEnqueuedWeakRefsSum(long enqueuedWeakRefsSum);
    public long getEnqueuedWeakRefsSum();
    public void setEnqueuedFinalRefsSum(long enqueuedFinalRefsSum);
    public long getEnqueuedFinalRefsSum();
    public void setEnqueuedPhantomRefsSum(long enqueuedPhantomRefsSum);
    public long getEnqueuedPhantomRefsSum();
    public void setBytesUsedInPermAfterGC(long bytesUsedInPermAfterGc);
    public long getBytesUsedInPermAfterGC();
    public void setBytesUsedInNonPermAfterGC(long bytesUsedInNonPermAfterGc);
    public long getBytesUsedInNonPermAfterGC();
    /**
     * Each event comes from a ResourceReader together with an explicit type code and the mapping
     * information for that call. IOException is declared, so a failed read reaches the caller.
     */
    public void addGCEvent(ResourceReader reader, int eventType, MappingInformation mappingInformation) throws IOException;
	public ByteArrayBasicResourceReader[] getGCEvents();
	public int[] getGCEventTypes();
	public void clearGCEvents();
	/**
	 * EOFException is declared, so callers must handle a reader that ends before the load averages
	 * are fully read.
	 */
	public double[] readSystemLoadAverage(ByteArrayBasicResourceReader reader) throws EOFException;
	public int getMaxObjectAge();
	public int getNrOfFullGcsBeforeCompaction();
	public int getMinObjectSize();
	public long getNrOfArrayClassesAfterLastGc();
	public void setNrOfArrayClassesAfterLastGc(long nrOfArrayClassesAfterLastGc);
	public long getNrOfNonArrayClassesAfterLastGc();
	public void setNrOfNonArrayClassesAfterLastGc(long nrOfNonArrayClassesAfterLastGc);
	/**
	 * write and copy together let a history's starting values be serialized to a packet or
	 * duplicated.
	 */
	public void write(PacketResourceWriter writer) throws IOException;
	public GCHistoryInitialValues copy();
	public boolean isExact();
	/**
	 * Switches checks on the cumulative values on or off while running; what is checked is left to
	 * the implementation.
	 */
	public void enableCumulativeValueAssertions(boolean enable);
}
