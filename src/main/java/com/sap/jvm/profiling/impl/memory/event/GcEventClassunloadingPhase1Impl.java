/*
 * Parses and prints the first class-unloading phase of a GC. After the base constructor, fields
 * are read in a fixed order: timestamp, then durations and page faults, then four class counts.
 * print adds the number of unloaded classes for each kind, computed as before minus after.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventClassunloadingPhase1;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public class GcEventClassunloadingPhase1Impl extends GcDurationEventBaseImpl implements GcEventClassunloadingPhase1
{
  /**
   * The before and after counts are stored as read and are never checked against each other.
   */
  private final long nrOfNonArrayClassesBefore;
  private final long nrOfNonArrayClassesAfter;
  private final long nrOfArrayClassesBefore;
  private final long nrOfArrayClassesAfter;

  public GcEventClassunloadingPhase1Impl(final ByteArrayBasicResourceReader reader,
                                         final MappingInformation mapInfo,
                                         final GcStatisticImpl statistic) throws IOException
  {
    // The reads below must keep this order because each one consumes the next part of the same
    // packet; swapping two of them would shift every later field.
    super(reader,mapInfo,statistic);
    readTimestamp(reader,mapInfo,statistic);
    readDurationsAndPageFaults(reader,mapInfo,statistic);

    this.nrOfNonArrayClassesBefore = reader.readCompressedInt64();
    this.nrOfNonArrayClassesAfter = reader.readCompressedInt64();
    this.nrOfArrayClassesBefore = reader.readCompressedInt64();
    this.nrOfArrayClassesAfter = reader.readCompressedInt64();
  }

  @Override
  public GcEventType getGcEventType()
  {
    return GcEventType.CLASSUNLOADING_PHASE1;
  }

  @Override
  public void print(final ProfilingPrintStream stream)
  {
    super.print(stream);

    stream.println("Nr. of non-array classes before event   : " + this.nrOfNonArrayClassesBefore);
    stream.println("Nr. of non-array classes after event    : " + this.nrOfNonArrayClassesAfter);
    // For example, 1200 classes before and 1150 after prints 50 unloaded. If "after" is larger,
    // the result is negative.
    stream.println("Nr. of unloaded non-array classes       : " + (this.nrOfNonArrayClassesBefore-this.nrOfNonArrayClassesAfter));
    stream.println("Nr. of array classes before event       : " + this.nrOfArrayClassesBefore);
    stream.println("Nr. of array classes after event        : " + this.nrOfArrayClassesAfter);
    stream.println("Nr. of unloaded array classes           : " + (this.nrOfArrayClassesBefore-this.nrOfArrayClassesAfter));
  }

  @Override
  public long getNrOfNonArrayClassesBefore()
  {
    return this.nrOfNonArrayClassesBefore;
  }

  @Override
  public long getNrOfNonArrayClassesAfter()
  {
    return this.nrOfNonArrayClassesAfter;
  }

  @Override
  public long getNrOfArrayClassesBefore()
  {
    return this.nrOfArrayClassesBefore;
  }

  @Override
  public long getNrOfArrayClassesAfter()
  {
    return this.nrOfArrayClassesAfter;
  }
}
