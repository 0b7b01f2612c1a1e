/*
 * A skipped parallel-GC scavenge. All decoding and printing happen in the skipped-GC base; this
 * class supplies only the event type.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventSkippedParallelGcScavenge;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventSkippedParallelGcScavengeImpl extends GcEventSkippedGcImpl
implements GcEventSkippedParallelGcScavenge {

  /**
   * Nothing is read here beyond the base timestamp and reason byte.
   */
  public GcEventSkippedParallelGcScavengeImpl(final ByteArrayBasicResourceReader reader, final MappingInformation mapInfo, final GcStatisticImpl statistic)
      throws IOException {
    super(reader, mapInfo, statistic);
  }

  /**
   * The returned constant is the only distinguishing trait among the skipped-GC subclasses.
   */
  @Override
  public GcEventType getGcEventType() {
    return GcEventType.SKIPPED_PARALLEL_GC_SCAVENGE;
  }

}
