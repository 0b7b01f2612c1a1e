/*
 * Decodes a G1 root-region scanning record: the inherited timestamp and durations, then a boolean
 * array, a thread count and the number of scanned root regions. As with marking, records with
 * ver() below 1 take the thread count from the initial GC history instead of the stream.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventG1RootScanning;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

/**
 * G1 root scanning event. 
 */
public final class GcEventG1RootScanningImpl extends GcDurationEventBaseImpl implements GcEventG1RootScanning
{
    private final int  nrOfThreads;
    private final boolean isParallel;
    
    private final int scannedRegions;
    
    
    public GcEventG1RootScanningImpl (ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic) throws IOException
    {
        super (reader, mapInfo, statistic);

        readTimestamp (reader, mapInfo, statistic);      
        readDurationsAndPageFaults (reader, mapInfo, statistic);
        
        GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
        
        // Only the first element is used, so the array must hold at least one entry.
        boolean[] bools = reader.readBooleanArray();
        isParallel      = bools[0];

        // Taking the count from history reads nothing, which keeps the region count aligned with
        // its bytes.
        nrOfThreads     = ver() < 1 ? history.getNumberOfConcurrentGCThreads() : reader.readCompressedInt32();
        
        scannedRegions = reader.readCompressedInt32();
    }

    
    public void print (ProfilingPrintStream stream)
    {
        super.print (stream);
        
        // The print order differs from the read order; this has no effect on decoding.
        stream.println ("Number of root regions scanned          : " + scannedRegions);
        stream.println ("Root scanning was parallel              : " + (isParallel ? "yes" : "no"));
        stream.println ("Number of parallel scanning threads     : " + nrOfThreads);
    }
    
    
    /**
     * {@inheritDoc}
     */
    public GcEventType getGcEventType()
    {
        return GcEventType.G1_ROOT_SCANNING;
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
	public int getScannedRootRegions() 
	{
		return scannedRegions;
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean isConcurrent() 
	{
		// G1 root region scanning always runs concurrently
		return true;
	}
}
