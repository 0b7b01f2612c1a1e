/*
 * A skipped parallel-GC parallel-compact collection. The timestamp and reason byte are decoded by
 * the skipped-GC base, and this class contributes only the event type.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventSkippedParallelGcParallelCompact;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventSkippedParallelGcParallelCompactImpl extends GcEventSkippedGcImpl
implements GcEventSkippedParallelGcParallelCompact {

  /**
   * The record layout is exactly that of the base: timestamp followed by one reason byte.
   */
  public GcEventSkippedParallelGcParallelCompactImpl(final ByteArrayBasicResourceReader reader, final MappingInformation mapInfo, final GcStatisticImpl statistic)
      throws IOException {
    super(reader, mapInfo, statistic);
  }

  /**
   * Callers rely on this constant to tell this skipped kind from its siblings.
   */
  @Override
  public GcEventType getGcEventType() {
    return GcEventType.SKIPPED_PARALLEL_GC_PARALLEL_COMPACT;
  }
}
