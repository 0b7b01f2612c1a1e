/*
 * Decodes one serial young-generation collection record from a byte reader, then prints or exposes
 * its fields. The constructor must consume the stream in record order: base header, timestamp,
 * durations and page faults, generation sizes and load, then the two flags, the largest old-gen
 * block, the age histograms and finally virtualized load. Age counts and sizes are held in fixed
 * 32-slot arrays, which print walks in full and the getters hand out as copies.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventSerialNewGc;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventSerialNewGcImpl extends GcEventGenerationalImpl
implements GcEventSerialNewGc
{
  private final boolean clearSoftRefs;
  private final boolean promotionFailed;
  private final int[] ageCounts;
  private final int[] ageSizes;
  private final long largestContiguousBlockInOld;

  public GcEventSerialNewGcImpl(final ByteArrayBasicResourceReader reader, final MappingInformation mapInfo, final GcStatisticImpl statistic) throws IOException
  {
    super(reader, mapInfo, statistic);
    readTimestamp(reader, mapInfo, statistic);
    readDurationsAndPageFaults(reader, mapInfo, statistic);
    readGenerationsAndLoad(reader, mapInfo, statistic);
    final GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
    final boolean exact = statistic.isExact();

    // flags are packed as: [0] clear soft refs, [1] promotion failed
    final boolean[] bools = reader.readBooleanArray();
    clearSoftRefs = bools[0];
    promotionFailed = bools[1];
    // Read right after the flags and scaled against the maximum old generation size taken from the
    // statistic.
    this.largestContiguousBlockInOld = reader.readInt64Percentage(statistic.getMaxOldGenSize(), exact);

    // Both arrays have 32 slots whatever the recorded maximum age is. Slots beyond getMaxObjectAge
    // stay zero, yet print still lists all 32.
    ageCounts = new int[32];
    ageSizes = new int[32];

    // This is the bound for the age counts: maximum young size divided by minimum object size,
    // e.g. 1048576 / 16 gives 65536 objects. Counts for ages 0 through getMaxObjectAge inclusive
    // follow it, then the size bound, then the sizes.
    final long youngObjectCount = reader.readInt64Percentage(statistic.getMaxYoungGenSize() / history.getMinObjectSize(), exact);
    for(int i=0; i<=history.getMaxObjectAge(); i++)
    {
      ageCounts[i] = (int)reader.readInt64Percentage(youngObjectCount, exact);
    }
    final long youngObjectSize = reader.readInt64Percentage(statistic.getMaxYoungGenSize(), exact);
    for(int i=0; i<=history.getMaxObjectAge(); i++)
    {
      ageSizes[i] = (int)reader.readInt64Percentage(youngObjectSize, exact);
    }

    // Virtualized load comes after the histograms in the stream, so reading it any earlier would
    // misalign every later field.
    readVirtualizedLoad(reader, mapInfo, statistic);
  }

  @Override
  public void print(final ProfilingPrintStream stream)
  {
    super.print(stream);
    stream.println("Promotion failed                        : " + (promotionFailed ? "yes" : "no"));
    stream.println("Forced clearing of soft references      : " + (clearSoftRefs ? "yes" : "no"));    
    stream.formatln("Largest contiguous block in old gen     : %*B", largestContiguousBlockInOld);
    for(int i=0; i<32; i++)
    {
      stream.formatln("Objects of age %2d                       : %d, %*B", i, ageCounts[i], ageSizes[i]);
    }
  }

  @Override
  public boolean isPromotionFailed()
  {
    return promotionFailed;
  }

  @Override
  public boolean isClearSoftRefs()
  {
    return clearSoftRefs;
  }

  @Override
  public GcEventType getGcEventType() {
    return GcEventType.SERIAL_NEW_GC;
  }

  @Override
  public int[] getAgeCounts() {
    // Returns a fresh copy so callers cannot alter the stored histogram; getAgeSizes does the same
    // for sizes.
    int[] copy = new int[ageCounts.length];
    System.arraycopy(ageCounts, 0, copy, 0, ageCounts.length);
    return copy;
  }

  @Override
  public int[] getAgeSizes() {
    int[] copy = new int[ageSizes.length];
    System.arraycopy(ageSizes, 0, copy, 0, ageSizes.length);
    return copy;
  }

  @Override
  public long getLargestContiguousBlockInOld() {
    return largestContiguousBlockInOld;
  }
}
