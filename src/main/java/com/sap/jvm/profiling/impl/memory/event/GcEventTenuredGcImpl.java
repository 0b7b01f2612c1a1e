/*
 * Decodes one tenured collection record. After the base header, timestamp, durations and
 * generation sizes and load, it reads the dead-space figures, the soft-reference flag, the largest
 * old-gen block and per-phase timings, ending with virtualized load. ver() decides both which
 * fields are present in the stream and which lines print writes, so the constructor and print must
 * test it the same way. The getters just return the decoded fields.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventTenuredGc;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventTenuredGcImpl extends GcEventGenerationalImpl
implements GcEventTenuredGc
{
  private final long allowedNonPermDeadSpace;
  private final long usedNonPermDeadSpace;
  private final long allowedPermDeadSpace;
  private final long usedPermDeadSpace;
  private final boolean clearSoftRefs;
  private final long nrOfUnloadedClasses;
  private final long largestContiguousBlockInOld;
  private final long phase1Duration;
  private final long phase1CpuTime;
  private final long phase2Duration;
  private final long phase2CpuTime;
  private final long phase3Duration;
  private final long phase3CpuTime;
  private final long phase4Duration;
  private final long phase4CpuTime;

  public GcEventTenuredGcImpl(final ByteArrayBasicResourceReader reader, final MappingInformation mapInfo, final GcStatisticImpl statistic) throws IOException
  {
    super(reader, mapInfo, statistic);
    readTimestamp(reader, mapInfo, statistic);
    readDurationsAndPageFaults(reader, mapInfo, statistic);
    readGenerationsAndLoad(reader, mapInfo, statistic);
    GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
    final boolean exact = statistic.isExact();
    // Base-2 log of the word size, used to turn word counts into bytes, e.g. 100 words << 3 gives
    // 800 bytes with 8-byte words.
    byte logBytesPerWord = mapInfo.getSession().getSystemInfo().getLogBytesPerWord();
    
    // non-perm dead space is recorded in words; shift converts to bytes
    allowedNonPermDeadSpace = (reader.readInt64Percentage(history.getReservedJavaHeapSize(), exact) << logBytesPerWord);
    usedNonPermDeadSpace = (reader.readInt64Percentage(history.getReservedJavaHeapSize(), exact) << logBytesPerWord);
    // The perm-gen dead space and the unloaded-class count exist in the stream only when ver() is
    // below 1. Otherwise nothing is read and the fields stay 0, which keeps the following boolean
    // read from the correct position.
    allowedPermDeadSpace = ver()<1 ? reader.readInt64Percentage(history.getReservedPermGenSize(), exact) : 0;
    usedPermDeadSpace = ver()<1 ? reader.readInt64Percentage(history.getReservedPermGenSize(), exact) : 0;
    nrOfUnloadedClasses = ver()<1 ? reader.readCompressedInt64() : 0;
    // Read after the optional perm fields, so its position in the stream depends on ver().
    clearSoftRefs = reader.readBoolean();
    largestContiguousBlockInOld = reader.readInt64Percentage(statistic.getMaxOldGenSize(), exact);

    // Four phases follow, each as duration then CPU time, read with a factor of 1000. print
    // divides by 1000 and labels the result ms, so a stored 2500 shows as 2.50 ms.
    phase1Duration = reader.readScaledInt32(1000L, exact);
    phase1CpuTime = reader.readScaledInt32(1000L, exact);
    phase2Duration = reader.readScaledInt32(1000L, exact);
    phase2CpuTime =  reader.readScaledInt32(1000L, exact);
    phase3Duration = reader.readScaledInt32(1000L, exact);
    phase3CpuTime =  reader.readScaledInt32(1000L, exact);
    phase4Duration = reader.readScaledInt32(1000L, exact);
    phase4CpuTime =  reader.readScaledInt32(1000L, exact);

    // Read last, after all eight phase values.
    readVirtualizedLoad(reader, mapInfo, statistic);
  }

  @Override
  public void print(final ProfilingPrintStream stream)
  {
    super.print(stream);    
    stream.println("Forced clearing of soft references      : " + (clearSoftRefs ? "yes" : "no"));
    // Mirrors the constructor's ver() test, so fields that were never read and hold 0 are not
    // printed.
    if(ver()<1)
    {
      stream.println("Nr. of unloaded classes                 : " + nrOfUnloadedClasses);
    }
    stream.formatln("Allowed dead space in non-perm gens     : %*B", allowedNonPermDeadSpace);
    stream.formatln("Used dead space in non-perm gens        : %*B", usedNonPermDeadSpace);
    // Same ver() condition as the two perm-gen reads in the constructor.
    if(ver()<1)
    {
      stream.formatln("Allowed dead space in perm gen          : %*B", allowedPermDeadSpace);
      stream.formatln("Used dead space in perm gen             : %*B", usedPermDeadSpace);
    }
    stream.formatln("Largest contiguous block in old gen     : %*B", largestContiguousBlockInOld);
    stream.formatln("Phase 1 (marking) duration              : %.2f ms", phase1Duration/1000d);
    stream.formatln("Phase 1 (marking) CPU time              : %.2f ms", phase1CpuTime/1000d);
    stream.formatln("Phase 2 (address calculation) duration  : %.2f ms", phase2Duration/1000d);
    stream.formatln("Phase 2 (address calculation) CPU time  : %.2f ms", phase2CpuTime/1000d);
    stream.formatln("Phase 3 (updating pointers) duration    : %.2f ms", phase3Duration/1000d);
    stream.formatln("Phase 3 (updating pointers) CPU time    : %.2f ms", phase3CpuTime/1000d);
    stream.formatln("Phase 4 (moving objects) duration       : %.2f ms", phase4Duration/1000d);
    stream.formatln("Phase 4 (moving objects) CPU time       : %.2f ms", phase4CpuTime/1000d);
  }

  @Override
  public long getAllowedNonPermDeadSpace()
  {
    return allowedNonPermDeadSpace;
  }

  /**
   * Returns 0 when ver() is 1 or more, since the value is then absent from the record.
   */
  @Override
  public long getAllowedPermDeadSpace()
  {
    return allowedPermDeadSpace;
  }

  @Override
  public boolean isClearSoftRefs()
  {
    return clearSoftRefs;
  }

  /**
   * Returns 0 when ver() is 1 or more, because the count is then not read.
   */
  @Override
  public long getNrOfUnloadedClasses()
  {
    return nrOfUnloadedClasses;
  }

  @Override
  public long getUsedNonPermDeadSpace()
  {
    return usedNonPermDeadSpace;
  }

  @Override
  public long getUsedPermDeadSpace()
  {
    return usedPermDeadSpace;
  }

  @Override
  public GcEventType getGcEventType() {
    return GcEventType.TENURED_GC;
  }

  @Override
  public long getLargestContiguousBlockInOld() {
    return largestContiguousBlockInOld;
  }

  @Override
  public long getPhase1CpuTime() {
    return phase1CpuTime;
  }

  @Override
  public long getPhase1Duration() {
    return phase1Duration;
  }

  @Override
  public long getPhase2CpuTime() {
    return phase2CpuTime;
  }

  @Override
  public long getPhase2Duration() {
    return phase2Duration;
  }

  @Override
  public long getPhase3CpuTime() {
    return phase3CpuTime;
  }

  @Override
  public long getPhase3Duration() {
    return phase3Duration;
  }

  @Override
  public long getPhase4CpuTime() {
    return phase4CpuTime;
  }

  @Override
  public long getPhase4Duration() {
    return phase4Duration;
  }
}
