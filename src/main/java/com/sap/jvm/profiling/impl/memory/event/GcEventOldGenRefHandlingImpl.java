/*
 * Represents old-generation reference handling events; the inherited reference-handling
 * constructor decodes the whole record, and this class adds only its event-type tag.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventOldGenRefHandling;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

/**
 * Garbage collector event for reference handling in the old generation. 
 */
public final class GcEventOldGenRefHandlingImpl extends GcEventReferenceHandlingImpl implements GcEventOldGenRefHandling
{
    /**
     * Reads nothing beyond what the inherited constructor consumes from the reader.
     */
    public GcEventOldGenRefHandlingImpl (ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic) throws IOException
    {       
        super (reader, mapInfo, statistic);
    }
    
    
    /**
     * {@inheritDoc}
     */
    public GcEventType getGcEventType()
    {
        return GcEventType.OLD_GEN_REF_HANDLING;
    }
}
