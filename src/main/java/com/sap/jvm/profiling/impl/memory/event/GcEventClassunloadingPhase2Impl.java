/*
 * Parses and prints the second class-unloading phase, covering metaspace and class space use
 * before and after the event. Committed sizes are decoded against limits from the GC history, and
 * used sizes are then decoded against the committed size read just before them. print shows used
 * and committed values for both spaces, each with a before-minus-after difference.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventClassunloadingPhase2;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public class GcEventClassunloadingPhase2Impl extends GcDurationEventBaseImpl implements GcEventClassunloadingPhase2
{
  private final long metaspaceUsedBefore;
  private final long metaspaceUsedAfter;
  private final long metaspaceCommittedBefore;
  private final long metaspaceCommittedAfter;
  private final long classSpaceUsedBefore;
  private final long classSpaceUsedAfter;
  private final long classSpaceCommittedBefore;
  private final long classSpaceCommittedAfter;

  public GcEventClassunloadingPhase2Impl(final ByteArrayBasicResourceReader reader,
                                                   final MappingInformation mapInfo,
                                                   final GcStatisticImpl statistic) throws IOException
  {
    super(reader,mapInfo,statistic);
    readTimestamp(reader,mapInfo,statistic);
    readDurationsAndPageFaults(reader,mapInfo,statistic);
    // The history values give the base that each committed size is decoded against: the reserved
    // perm-gen size for metaspace and the maximum class space size for class space.
    final GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
    // Passed to every readInt64Percentage call, so one statistic-wide setting decides how all
    // eight values are decoded.
    final boolean exact = statistic.isExact();
    // Both committed values must be read before the used values, because each used value is
    // decoded against the committed value of the same moment (before or after).
    this.metaspaceCommittedBefore = reader.readInt64Percentage(history.getReservedPermGenSize(),exact);
    this.metaspaceCommittedAfter = reader.readInt64Percentage(history.getReservedPermGenSize(),exact);
    this.metaspaceUsedBefore = reader.readInt64Percentage(this.metaspaceCommittedBefore,exact);
    this.metaspaceUsedAfter = reader.readInt64Percentage(this.metaspaceCommittedAfter,exact);
    // Class space follows the same committed-then-used pattern, but against the maximum class
    // space size.
    this.classSpaceCommittedBefore = reader.readInt64Percentage(history.getMaxClassSpaceSize(),exact);
    this.classSpaceCommittedAfter = reader.readInt64Percentage(history.getMaxClassSpaceSize(),exact);
    this.classSpaceUsedBefore = reader.readInt64Percentage(this.classSpaceCommittedBefore,exact);
    this.classSpaceUsedAfter = reader.readInt64Percentage(this.classSpaceCommittedAfter,exact);
  }

  @Override
  public GcEventType getGcEventType()
  {
    return GcEventType.CLASSUNLOADING_PHASE2;
  }

  private void printSpace(final ProfilingPrintStream stream,
                          final String memType,
                          final String spaceName,
                          final long usedBefore,
                          final long usedAfter)
  {
    stream.formatln("%-40s: %*B", memType + " in " + spaceName + " before event", usedBefore);
    stream.formatln("%-40s: %*B", memType + " in " + spaceName + " after event", usedAfter);
    // For example, 5000 before and 3000 after gives 2000. If the space grew, say 5000 before and
    // 6000 after, the difference is -1000.
    final long freed = usedBefore - usedAfter;
    stream.formatln("%-40s: %*B", "Difference in " + spaceName, freed);
  }

  @Override
  public void print(final ProfilingPrintStream stream)
  {
    super.print(stream);
    printSpace(stream,"Used","metaspace",this.metaspaceUsedBefore,this.metaspaceUsedAfter);
    printSpace(stream,"Committed","metaspace",this.metaspaceCommittedBefore,this.metaspaceCommittedAfter);
    printSpace(stream,"Used","class space",this.classSpaceUsedBefore,this.classSpaceUsedAfter);
    printSpace(stream,"Committed","class space",this.classSpaceCommittedBefore,this.classSpaceCommittedAfter);
  }

  @Override
  public long getMetaspaceUsedBefore()
  {
    return this.metaspaceUsedBefore;
  }

  @Override
  public long getMetaspaceUsedAfter()
  {
    return this.metaspaceUsedAfter;
  }

  @Override
  public long getMetaspaceCommittedBefore()
  {
    return this.metaspaceCommittedBefore;
  }

  @Override
  public long getMetaspaceCommittedAfter()
  {
    return this.metaspaceCommittedAfter;
  }

  @Override
  public long getClassSpaceUsedBefore()
  {
    return this.classSpaceUsedBefore;
  }

  @Override
  public long getClassSpaceUsedAfter()
  {
    return this.classSpaceUsedAfter;
  }

  @Override
  public long getClassSpaceCommittedBefore()
  {
    return this.classSpaceCommittedBefore;
  }

  @Override
  public long getClassSpaceCommittedAfter()
  {
    return this.classSpaceCommittedAfter;
  }
}
