/*
 * Decodes a G1 marking record. After the inherited timestamp and durations, it reads a boolean
 * array, a thread count and two steal counters, in that order, and print appends them to the
 * inherited output. Records with ver() below 1 carry no thread count, so it is taken from the
 * session's initial GC history instead.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventG1Marking;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

/**
 * G1 marking event. 
 */
public final class GcEventG1MarkingImpl extends GcDurationEventBaseImpl implements GcEventG1Marking 
{
    /**
     * Set either from the record or from the initial history, depending on ver().
     */
    private final int          nrOfThreads;
    private final boolean      isParallel;
    
    private final long         successfulSteals;
    private final long         failedSteals;
    
    
    public GcEventG1MarkingImpl (ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic) throws IOException
    {
        super (reader, mapInfo, statistic);

        readTimestamp (reader, mapInfo, statistic);      
        readDurationsAndPageFaults (reader, mapInfo, statistic);
        
        GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
        
        // Only the first flag is used, so the array must hold at least one element.
        boolean[] bools = reader.readBooleanArray();
        isParallel      = bools[0];

        // The history value is used without consuming stream bytes, so the next read still lands
        // on the successful-steal counter.
        nrOfThreads     = ver() < 1 ? history.getNumberOfConcurrentGCThreads() : reader.readCompressedInt32();     
        
        // Compressed 32-bit values are widened into the long fields.
        successfulSteals = reader.readCompressedInt32();
        failedSteals     = reader.readCompressedInt32();
    }

    
    public void print (ProfilingPrintStream stream)
    {
        super.print (stream);
        
        stream.println ("Marking was parallel                    : " + (isParallel ? "yes" : "no"));
        stream.println ("Number of parallel marking threads      : " + nrOfThreads);
        stream.println ("Number of successful steal operations   : " + successfulSteals);
        stream.println ("Number of failed steal operations       : " + failedSteals);
    }
    
    
    /**
     * {@inheritDoc}
     */
    public GcEventType getGcEventType()
    {
        return GcEventType.G1_MARKING;
    }
    
    
    /**
     * {@inheritDoc}
     */
    public int getNrOfThreads()
    {
        return nrOfThreads;
    }


    /**
     * {@inheritDoc}
     */
    public boolean isParallel()
    {
        return isParallel;
    }


	/**
	 * {@inheritDoc}
	 */
	public long getSuccessfulSteals() 
	{
		return successfulSteals;
	}


	/**
	 * {@inheritDoc}
	 */
	public long getFailedSteals()
	{
		return failedSteals;
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean isConcurrent()
	{
		// G1 marking always runs concurrently
		return true;
	}
}
