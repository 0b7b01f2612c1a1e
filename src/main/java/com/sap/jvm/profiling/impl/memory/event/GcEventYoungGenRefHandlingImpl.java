/*
 * Young-generation reference-handling event. All decoding and printing come from
 * GcEventReferenceHandlingImpl, and this class only fixes the event type.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcEventYoungGenRefHandling;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventYoungGenRefHandlingImpl extends GcEventReferenceHandlingImpl
implements GcEventYoungGenRefHandling
{

  /**
   * Adds no reads of its own, so the record layout is entirely that of the reference-handling
   * base.
   */
  public GcEventYoungGenRefHandlingImpl(final ByteArrayBasicResourceReader reader, final MappingInformation mapInfo, final GcStatisticImpl statistic) throws IOException {
    super(reader, mapInfo, statistic);
  }

  @Override
  public GcEventType getGcEventType() {
    return GcEventType.YOUNG_GEN_REF_HANDLING;
  }
}
