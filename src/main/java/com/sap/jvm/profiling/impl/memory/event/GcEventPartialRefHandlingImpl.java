/*
 * Reference-handling event with no fields of its own. All decoding and printing come from the
 * parent constructor and print method; only the event type it reports differs.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventPartialRefHandling;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventPartialRefHandlingImpl extends GcEventReferenceHandlingImpl implements GcEventPartialRefHandling {

    public GcEventPartialRefHandlingImpl(ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic) throws IOException {
        super(reader, mapInfo, statistic);
    }

    @Override
    public GcEventType getGcEventType() {
        return GcEventType.PARTIAL_REF_HANDLING;
    }
}
