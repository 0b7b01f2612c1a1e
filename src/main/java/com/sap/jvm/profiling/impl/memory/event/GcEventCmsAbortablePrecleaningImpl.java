/*
 * Parses and prints the CMS abortable precleaning phase. After the base constructor it reads the
 * timestamp, then durations and page faults, then the cleaned card count and three soft-reference
 * counters, all in a fixed order from one packet. print adds these counters to the inherited
 * lines, and the event reports itself as concurrent.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventCmsAbortablePrecleaning;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventCmsAbortablePrecleaningImpl extends GcDurationEventBaseImpl implements GcEventCmsAbortablePrecleaning
{
  /**
   * Read as a 64-bit compressed value, while the three soft-reference counters below are read as
   * 32-bit values, so the field widths must match the packet layout.
   */
  private final long nrOfCardsCleaned;
  private final int softReferencesFoundInPreprocessing;
  private final int deadSoftReferencesFoundInPreprocessing;
  private final int softReferencesResurrectedInPreprocessing;

  public GcEventCmsAbortablePrecleaningImpl(final ByteArrayBasicResourceReader reader,
                                            final MappingInformation mapInfo,
                                            final GcStatisticImpl statistic) throws IOException
  {
    // Order matters: each read consumes the next field of the packet, so the timestamp and
    // durations must come before the counters.
    super(reader,mapInfo,statistic);
    readTimestamp(reader,mapInfo,statistic);
    readDurationsAndPageFaults(reader,mapInfo,statistic);
    this.nrOfCardsCleaned = reader.readCompressedInt64();
    this.softReferencesFoundInPreprocessing = reader.readCompressedInt32();
    this.deadSoftReferencesFoundInPreprocessing = reader.readCompressedInt32();
    this.softReferencesResurrectedInPreprocessing = reader.readCompressedInt32();
  }

  @Override
  public void print(final ProfilingPrintStream stream)
  {
    super.print(stream);
    stream.println("Number of cards cleaned                 : " + this.nrOfCardsCleaned);
    stream.println("Nr. of SoftRefs found (preprocessing)   : " + this.softReferencesFoundInPreprocessing);
    stream.println("Nr. of dead SoftRefs found (preproc.)   : " + this.deadSoftReferencesFoundInPreprocessing);
    stream.println("Nr. of dead SoftRefs resurrected (pp.)  : " + this.softReferencesResurrectedInPreprocessing);
  }

  @Override
  public long getNrOfCardsCleaned()
  {
    return this.nrOfCardsCleaned;
  }

  @Override
  public GcEventType getGcEventType()
  {
    return GcEventType.CMS_ABORTABLE_PRECLEANING;
  }

  @Override
  public int getDeadSoftReferencesFoundInPreprocessing()
  {
    return this.deadSoftReferencesFoundInPreprocessing;
  }

  @Override
  public int getSoftReferencesFoundInPreprocessing()
  {
    return this.softReferencesFoundInPreprocessing;
  }

  @Override
  public int getSoftReferencesResurrectedInPreprocessing()
  {
    return this.softReferencesResurrectedInPreprocessing;
  }

  /**
   * Always true for this event type, regardless of what was read from the packet.
   */
  @Override
  public boolean isConcurrent()
  {
    return true;
  }
}
