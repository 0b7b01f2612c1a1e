/*
 * Shared base for every skipped-collection event. After the base header it reads the timestamp and
 * a single reason byte and maps that byte to a GcSkippedReason. print appends the reason's
 * description to the base output, and subclasses only supply the event type.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventSkippedGc;
import com.sap.jvm.profiling.memory.event.GcSkippedReason;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public abstract class GcEventSkippedGcImpl extends GcEventBaseImpl
implements GcEventSkippedGc
{
  private final GcSkippedReason reason;

  public GcEventSkippedGcImpl(final ByteArrayBasicResourceReader reader, final MappingInformation mapInfo, final GcStatisticImpl statistic)
      throws IOException
  {
    super(reader, mapInfo, statistic);
    readTimestamp(reader, mapInfo, statistic);
    // The reason byte must follow the timestamp. An unknown code aborts construction with the
    // exception thrown in getGcSkippedReason.
    this.reason = getGcSkippedReason(reader.readInt8());
  }

  /**
   * Codes 0 through 6 map one to one onto reasons, e.g. 3 gives PROMOTION_PROBABLY_FAILS. Any
   * other value throws IllegalArgumentException carrying the code.
   */
  private GcSkippedReason getGcSkippedReason(final int reason)
  {
    switch(reason)
    {
      case 0: return GcSkippedReason.TIME_LIMIT;
      case 1: return GcSkippedReason.TO_SPACE_NOT_EMPTY;
      case 2: return GcSkippedReason.SCAVENGE_WITH_OBJECTS_IN_TO_SPACE_DISABLED;
      case 3: return GcSkippedReason.PROMOTION_PROBABLY_FAILS;
      case 4: return GcSkippedReason.PROMOTION_CAN_FAIL;
      case 5: return GcSkippedReason.GC_LOCKER_ACTIVE;
      case 6: return GcSkippedReason.UNNECESSARY_GC;
      default : throw new IllegalArgumentException("Unknown reason for skipping this GC " + reason);
    }
  }

  @Override
  public void print(final ProfilingPrintStream stream)
  {
    super.print(stream);
    stream.println("GC Reason                                : " + reason.getDescription());
  }

  @Override
  public GcSkippedReason getReason()
  {
    return reason;
  }

}
