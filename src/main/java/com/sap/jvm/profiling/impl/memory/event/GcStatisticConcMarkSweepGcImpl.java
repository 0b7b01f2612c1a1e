package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventConcurrentPhase;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.event.GcStatisticConcMarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcStatisticTraceLevel;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implements access to the Java SAP Profiling related GC statistics for 
 * garbage collection using the Concurrent Mark and Sweep garbage 
 * collector.
 */
public final class GcStatisticConcMarkSweepGcImpl 
                  extends GcStatisticImpl 
                  implements GcStatisticConcMarkSweepGc {
  /** Number of concurrent and parallel gc threads. */
  private final int nrOfThreads;
  /** Whether this collection was fully concurrent. */
  private final boolean isConcurrent;
  /** Whether this collection has compacted the old generation. */
  private final boolean isCompactingOld;
  /** Bytes concurrently freed in the old generation during this collection. */
  private final long bytesFreedConcurrentlyInOld;
  /** Bytes concurrently freed in the permanent generation during this collection. */
  private final long bytesFreedConcurrentlyInPerm;
  /** Number of concurrently unloaded non-array classes. */
  private final long nrOfNonArrayClassesUnloadedConcurrently;
  /** Number of concurrently unloaded array classes. */
  private final long nrOfArrayClassesUnloadedConcurrently;
  
  /**
   * Creates and fills the Java SAP Profiling packet about the GC statistics of 
   * garbage collection using the Concurrent Mark and Sweep garbage 
   * collector from the given resource reader.
   * @param resourceReader
   *          reader to be used to obtain information about the packet contents.
   * @param mappingInformation
   *           the current mapping information.
   * @throws IOException 
   *           if an IO error occurs.
   */
  public GcStatisticConcMarkSweepGcImpl(ResourceReader resourceReader, 
                                        MappingInformation mappingInformation) 
             throws IOException {
    // The base class reads the common fields first; the reads below follow them in the stream, so
    // their order must not change.
    super(resourceReader, mappingInformation, GcType.CONC_MARK_SWEEP_GC);
    GCHistoryInitialValues gcHistory = 
      mappingInformation.getGcHistoryInitialValues();
    // Exactness controls how the percentage-encoded sizes below are decoded.
    boolean isGcStatisticExact = gcHistory.isExact();
    // Index 0 holds the concurrent flag and index 1 the compacting flag; an array shorter than two
    // entries throws ArrayIndexOutOfBoundsException.
    boolean[] options = resourceReader.readBooleanArray();
    this.isConcurrent = options[0];
    this.isCompactingOld = options[1];
    // The thread count is not read from this packet; it comes from the GC history initial values.
    this.nrOfThreads = gcHistory.getNumberOfGCThreads();
    
    this.bytesFreedConcurrentlyInOld =
      resourceReader.readInt64Percentage(getMaxOldGenSize(), 
                                      isGcStatisticExact);
    // The perm value is present in the stream only when ver() < 1; otherwise nothing is read and
    // the field is 0.
    this.bytesFreedConcurrentlyInPerm = (ver() < 1)?
        (resourceReader.readInt64Percentage(gcHistory.getReservedPermGenSize(), 
                                      isGcStatisticExact)):
           0;
    nrOfNonArrayClassesUnloadedConcurrently = 
      resourceReader.readCompressedInt64();
    nrOfArrayClassesUnloadedConcurrently = 
      resourceReader.readCompressedInt64();
    // For non-key GCs the running totals are advanced by this collection's concurrent figures, and
    // each updated total is stored back into gcHistory right after the add so that both hold the
    // same value. The freed bytes are added to both the allocated and the freed totals.
    if (!gcHistory.isKeyGC()) {
      addCumulativeNrOfUnloadedNonArrayClasses(nrOfNonArrayClassesUnloadedConcurrently);
      gcHistory.setCumulativeNrOfUnloadedNonArrayClasses(getCumulativeNrOfUnloadedNonArrayClasses());
      addCumulativeNrOfUnloadedArrayClasses(nrOfArrayClassesUnloadedConcurrently);
      gcHistory.setCumulativeNrOfUnloadedArrayClasses(getCumulativeNrOfUnloadedArrayClasses());
      addCumulativeBytesAllocatedInPerm(bytesFreedConcurrentlyInPerm);
      gcHistory.setCumulativeBytesAllocatedInPerm(getCumulativeBytesAllocatedInPerm());
      addCumulativeBytesFreedInPerm(bytesFreedConcurrentlyInPerm);
      gcHistory.setCumulativeBytesFreedInPerm(getCumulativeBytesFreedInPerm());
      addCumulativeBytesAllocatedInNonPerm(bytesFreedConcurrentlyInOld);
      gcHistory.setCumulativeBytesAllocatedInNonPerm(getCumulativeBytesAllocatedInNonPerm());
      addCumulativeBytesFreedInNonPerm(bytesFreedConcurrentlyInOld);
      gcHistory.setCumulativeBytesFreedInNonPerm(getCumulativeBytesFreedInNonPerm());
    }
    // Only a fully concurrent collection moves the last concurrent GC end.
    if (isConcurrent) {
      mappingInformation.setLastConcurrentGcEnd(getLastEventEndTimeStamp());
    }
    // Class space data comes last in the stream.
    readClassSpace(resourceReader, mappingInformation);
  }
  
  /**
   * Creates and fills the Java SAP Profiling packet about the GC statistics of 
   * garbage collection using the Concurrent Mark and Sweep garbage 
   * collector from the given resource reader.
   * @param resourceReader
   *          reader to be used to obtain information about the packet contents.
   * @param mappingInformation
   *           the current mapping information.
   * @param forNothingSpecial
   *           a dummy parameter to distinguish this constructor.
   * @throws IOException 
   *           if an IO error occurs.
   */
  public GcStatisticConcMarkSweepGcImpl(ResourceReader resourceReader, 
                                        MappingInformation mappingInformation,
                                        int forNothingSpecial) 
             throws IOException {
    // This form reads plain fixed-size values in exactly the layout produced by write(); a change
    // to either must be mirrored in the other. Unlike the other constructor, it never updates the
    // cumulative totals in gcHistory.
    super(resourceReader, mappingInformation, GcType.CONC_MARK_SWEEP_GC, 
          forNothingSpecial);
    this.nrOfThreads = resourceReader.readInt32();
    this.isConcurrent = resourceReader.readBoolean();
    this.isCompactingOld = resourceReader.readBoolean();
    this.bytesFreedConcurrentlyInOld = resourceReader.readInt64();
    this.bytesFreedConcurrentlyInPerm = (ver() < 1)?
        resourceReader.readInt64():0;
    this.nrOfNonArrayClassesUnloadedConcurrently = 
      resourceReader.readInt64();
    this.nrOfArrayClassesUnloadedConcurrently = 
      resourceReader.readInt64();
    if (isConcurrent) {
      mappingInformation.setLastConcurrentGcEnd(getLastEventEndTimeStamp());
    }
    readClassSpace(resourceReader, mappingInformation, forNothingSpecial);
  }
  
  /**
   * Creates and fills the Java SAP Profiling packet about the GC statistics of 
   * garbage collection using the Concurrent Mark and Sweep garbage 
   * collector from the given resource reader and notify all listeners.
   * @param resourceReader
   *          reader to be used to obtain information about the packet contents.
   * @param listeners
   *          listeners to notify after creation of the packet.
   * @param cachedValues
   *           the current mapping information.
   * @param hasGcEvents
   *          whether this GC statistic has child events.
   * @throws IOException 
   *         if an IO error occurs
   */
  public static GcStatisticConcMarkSweepGcImpl 
           read(final ResourceReader resourceReader, 
                final GcEventHandler[] listeners, 
                final MappingInformation cachedValues,
                final boolean hasGcEvents)
             throws IOException {
    GcStatisticConcMarkSweepGcImpl result;
    if (hasGcEvents) {
      // With child events the layout written by write() is used; the 0 only selects that
      // constructor.
      result = 
        new GcStatisticConcMarkSweepGcImpl(resourceReader, cachedValues, 0);
    } else {
      result = 
        new GcStatisticConcMarkSweepGcImpl(resourceReader, cachedValues);
      // A skipped statistic yields null and no listener is called, so callers must handle a null
      // result.
      if (skipGcStatistic(result)) {
        return null;
      }
    }
    
    for (GcEventHandler listener : listeners) {
      listener.handle(result);
    }
    return result;
  }

  @Override
  public void print(ProfilingPrintStream printStream) {
    super.print(printStream);
    if (GcStatisticTraceLevel.getCurrentLevel() == 
        GcStatisticTraceLevel.FULL) {
      printStream.println(
          "Collection was fully concurrent         : " + 
          (isConcurrent? "yes": "no"));
      printStream.println(
          "Collection has compacted old gen        : " + 
          (isCompactingOld? "yes": "no"));
      printStream.println(
          "Number of parallel GC threads           : " + 
          nrOfThreads);
      printStream.formatln(
          "Bytes concurrently freed in old         : %*B", 
          bytesFreedConcurrentlyInOld);
      // Printed only for ver() < 1, the only case in which the perm value is read and written.
      if (ver()<1) {
      printStream.formatln(
          "Bytes concurrently freed in perm        : %*B", 
          bytesFreedConcurrentlyInPerm);
      }
      printStream.println(
          "Non-arr. classes concurrently unloaded  : " + 
          nrOfNonArrayClassesUnloadedConcurrently);
      printStream.println(
          "Array classes concurrently unloaded     : " + 
          nrOfArrayClassesUnloadedConcurrently);
    }
    printEvents(printStream);
  }
  
  @Override
  public void write(PacketResourceWriter resourceWriter) throws IOException {
    // The header comes first, then the base fields, then this class's fields, in the order the
    // three-argument constructor reads them.
    resourceWriter.
      initializePacket((short) 697);
    super.write(resourceWriter);
    resourceWriter.writeInt32(nrOfThreads);
    resourceWriter.writeBoolean(isConcurrent);
    resourceWriter.writeBoolean(isCompactingOld);
    resourceWriter.writeInt64(bytesFreedConcurrentlyInOld);
    // Omitted for ver() >= 1 to match the conditional read.
    if (ver()<1) {
      resourceWriter.writeInt64(bytesFreedConcurrentlyInPerm);
    }
    resourceWriter.writeInt64(nrOfNonArrayClassesUnloadedConcurrently);
    resourceWriter.writeInt64(nrOfArrayClassesUnloadedConcurrently);
    writeClassSpace(resourceWriter);
    resourceWriter.finalizePacket();
  }
  
  @Override 
  public boolean isConcurrent() {
    return isConcurrent;
  }
  
  @Override 
  public boolean isCompactingOld() {
    return isCompactingOld;
  }
  
  @Override 
  public int getNrOfThreads() {
    return nrOfThreads;
  }
  
  @Override 
  public long getBytesFreedConcurrentlyInOld() {
    return bytesFreedConcurrentlyInOld;
  }
  
  @Override 
  public long getBytesFreedConcurrentlyInPerm() {
    return bytesFreedConcurrentlyInPerm;
  }
  
  @Override 
  public long getNrOfNonArrayClassesUnloadedConcurrently() {
    return nrOfNonArrayClassesUnloadedConcurrently;
  }
  
  @Override 
  public long getNrOfArrayClassesUnloadedConcurrently() {
    return nrOfArrayClassesUnloadedConcurrently;
  }
  
  @Override
  public ProfilingPacketType getType() {
    return ProfilingPacketType.GC_STATISTIC_CONC_MARK_SWEEP_GC_EVENT;
  }
  
  @Override
  public long getMaxStopTheWorldDuration() {
    // A collection that was not fully concurrent uses the base class's pause value.
    if (!isConcurrent) {
      return super.getMaxStopTheWorldDuration();
    }
    // For a concurrent collection the longest pause is the longest non-concurrent phase among the
    // child events, or 0 if there is none. For example, stop phases of 5 and 12 and a concurrent
    // phase of 40 give 12.
    long result = 0;    
    for (GcEventBase event : getEvents()) {
      if (event instanceof GcEventConcurrentPhase) {
        GcEventConcurrentPhase phase = (GcEventConcurrentPhase)event;
        if (!phase.isConcurrent()) {
          result = Math.max(result, phase.getDuration());
        }
      }
    }
    return result;
  }
  
  @Override
  public String getPacketName() {
    return "CMS GC event";
  }
}
