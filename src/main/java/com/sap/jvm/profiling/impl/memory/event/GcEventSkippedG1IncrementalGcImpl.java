/*
 * A skipped G1 incremental collection. The skipped-GC base does all decoding of the timestamp and
 * skip reason, and this class only fixes the event type.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventSkippedG1IncrementalGc;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventSkippedG1IncrementalGcImpl extends GcEventSkippedGcImpl
implements GcEventSkippedG1IncrementalGc{

  /**
   * Reads nothing itself; the base constructor consumes the timestamp and the one reason byte.
   */
  public GcEventSkippedG1IncrementalGcImpl(final ByteArrayBasicResourceReader reader, final MappingInformation mapInfo, final GcStatisticImpl statistic)
      throws IOException {
    super(reader, mapInfo, statistic);
  }

  /**
   * This constant is the only thing that sets this class apart from its sibling skipped events.
   */
  @Override
  public GcEventType getGcEventType() {
    return GcEventType.SKIPPED_G1_INCREMENTAL_GC;
  }


}
