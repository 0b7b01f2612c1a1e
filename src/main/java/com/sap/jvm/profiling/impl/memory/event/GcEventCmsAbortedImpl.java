/*
 * Parses and prints a CMS aborted event. This class extends the plain event base, so only a
 * timestamp is read and no durations or page faults. One value comes from the packet and the other
 * from GC history. Three flags are then taken, by position, from a boolean array read from the
 * packet.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventCmsAborted;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventCmsAbortedImpl extends GcEventBaseImpl implements GcEventCmsAborted
{
  private final int fullGcsSinceConcGc;
  /**
   * Taken from the GC history's initial values rather than from this packet, so every aborted
   * event parsed with the same mapping information reports the same number.
   */
  private final int fullGcsBeforeCompaction;
  private final boolean isUserRequested;
  private final boolean incrementalCollectionWillFail;
  private final boolean clearSoftRefs;

  public GcEventCmsAbortedImpl(final ByteArrayBasicResourceReader reader,
                               final MappingInformation mapInfo,
                               final GcStatisticImpl statistic) throws IOException
  {
    super(reader,mapInfo,statistic);
    // No readDurationsAndPageFaults call follows, so the packet layout for this event has a
    // timestamp directly followed by the full-GC count.
    readTimestamp(reader,mapInfo,statistic);
    final GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
    this.fullGcsSinceConcGc = reader.readCompressedInt32();
    this.fullGcsBeforeCompaction = history.getNrOfFullGcsBeforeCompaction();
    // The flags are read by position: index 0 is user-requested, 1 is expected young collection
    // failure, and 2 is forced soft-reference clearing. An array with fewer than three entries
    // throws ArrayIndexOutOfBoundsException.
    final boolean[] bools = reader.readBooleanArray();
    this.isUserRequested = bools[0];
    this.incrementalCollectionWillFail = bools[1];
    this.clearSoftRefs = bools[2];
  }

  @Override
  public void print(final ProfilingPrintStream stream)
  {
    super.print(stream);
    stream.println("Nr. of full GCs since last conc. GC     : " + this.fullGcsSinceConcGc);
    stream.println("Max. nr of full GCs before compaction   : " + this.fullGcsBeforeCompaction);
    stream.println("GC was user requested                   : " + (this.isUserRequested ? "yes" : "no"));
    stream.println("Young gen GC expected to fail           : " + (this.incrementalCollectionWillFail ? "yes" : "no"));
    stream.println("Forced clearing of soft references      : " + (this.clearSoftRefs ? "yes" : "no"));
  }

  @Override
  public int getFullGcsSinceConcGc()
  {
    return this.fullGcsSinceConcGc;
  }

  @Override
  public int getFullGcsBeforeCompaction()
  {
    return this.fullGcsBeforeCompaction;
  }

  @Override
  public boolean isUserRequested()
  {
    return this.isUserRequested;
  }

  @Override
  public boolean isIncrementalCollectionWillFail()
  {
    return this.incrementalCollectionWillFail;
  }

  @Override
  public boolean isClearSoftRefs()
  {
    return this.clearSoftRefs;
  }

  @Override
  public GcEventType getGcEventType()
  {
    return GcEventType.CMS_ABORTED;
  }
}
