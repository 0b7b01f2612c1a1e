/*
 * Decodes a G1 aborted-marking record, which carries only the base data and a timestamp, and tags
 * it with its event type.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventG1MarkingAborted;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

/**
 * G1 event signalling an aborted marking. 
 */
public final class GcEventG1MarkingAbortedImpl extends GcEventBaseImpl implements GcEventG1MarkingAborted
{
    public GcEventG1MarkingAbortedImpl (ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic) throws IOException
    {
        super (reader, mapInfo, statistic);

        // Only the timestamp follows the base data; no durations or sizes are read for this event.
        readTimestamp (reader, mapInfo, statistic);      
    }


    /**
     * {@inheritDoc}
     */
    public GcEventType getGcEventType()
    {
        return GcEventType.G1_MARKING_ABORTED;
    }
}
