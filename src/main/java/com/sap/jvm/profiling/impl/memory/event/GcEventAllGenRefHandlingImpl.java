/*
 * Represents the GC event for reference handling across all generations. The constructor hands the
 * reader, mapping information and statistic unchanged to GcEventReferenceHandlingImpl, so whatever
 * that parent reads and prints is kept as is. The only behaviour this class adds is reporting
 * ALL_GEN_REF_HANDLING as the event type.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventAllGenRefHandling;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventAllGenRefHandlingImpl extends GcEventReferenceHandlingImpl implements GcEventAllGenRefHandling
{
  protected GcEventAllGenRefHandlingImpl(final ByteArrayBasicResourceReader reader,
                                         final MappingInformation mapInfo,
                                         final GcStatisticImpl statistic) throws IOException
  {
    super(reader,mapInfo,statistic);
  }

  @Override
  public GcEventType getGcEventType()
  {
    return GcEventType.ALL_GEN_REF_HANDLING;
  }
}
