/*
 * A skipped G1 mark-sweep collection. Fields, decoding and printing all come from the skipped-GC
 * base; only the event type differs.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventSkippedG1MarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventSkippedG1MarkSweepGcImpl extends GcEventSkippedGcImpl
implements GcEventSkippedG1MarkSweepGc{

  /**
   * Adds no reads, so the record layout is exactly the base timestamp plus reason byte.
   */
  public GcEventSkippedG1MarkSweepGcImpl(final ByteArrayBasicResourceReader reader, final MappingInformation mapInfo, final GcStatisticImpl statistic)
      throws IOException {
    super(reader, mapInfo, statistic);
  }

  /**
   * The returned constant is what tells this event from the other skipped kinds.
   */
  @Override
  public GcEventType getGcEventType() {
    return GcEventType.SKIPPED_G1_MARK_SWEEP_GC;
  }


}
