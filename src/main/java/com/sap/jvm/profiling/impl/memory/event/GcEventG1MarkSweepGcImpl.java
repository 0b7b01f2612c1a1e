/*
 * Decodes one G1 mark/sweep collection record from a byte reader and prints it. The constructor
 * first lets the inherited readers consume the timestamp, the durations and page faults, and the
 * generation usage with load. It then reads this event's own dead-space, class-unloading,
 * soft-reference and four-phase timing fields, and finally the virtualized load, so the read order
 * must match the record layout exactly. Fields that exist only in records with ver() below 1 are
 * set to 0 otherwise and are left out of print.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventG1MarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

/**
 * G1 mark/sweep garbage collector event. 
 */
public final class GcEventG1MarkSweepGcImpl extends GcEventGenerationalImpl implements GcEventG1MarkSweepGc
{
    /**
     * Both non-perm dead-space values are read relative to the reserved Java heap size and then
     * shifted into bytes in the constructor.
     */
    private final long     allowedNonPermDeadSpace;
    private final long     usedNonPermDeadSpace;
    
    /**
     * Perm values stay 0 when ver() is 1 or more, since the record then carries no perm data.
     */
    private final long     allowedPermDeadSpace;
    private final long     usedPermDeadSpace;
    
    private final boolean  clearSoftRefs;
    private final long     nrOfUnloadedClasses;
    
    
    /**
     * Each phase value holds thousandths of a millisecond; print divides by 1000.0, so 2500 is
     * shown as 2.50 ms.
     */
    private final long     phase1Duration;
    private final long 	   phase1CpuTime;
    
    private final long     phase2Duration;
    private final long 	   phase2CpuTime;
    
    private final long     phase3Duration;
    private final long 	   phase3CpuTime;
    
    private final long     phase4Duration;
    private final long 	   phase4CpuTime;
    
    
    
    public GcEventG1MarkSweepGcImpl (ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic) throws IOException
    {
        super (reader, mapInfo, statistic);

        // These three inherited reads consume the record's leading sections in a fixed order;
        // calling them later would make every following field decode from the wrong bytes.
        readTimestamp (reader, mapInfo, statistic);        
        readDurationsAndPageFaults (reader, mapInfo, statistic);
        readGenerationsAndLoad (reader, mapInfo, statistic);

        GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
        
        boolean exact = statistic.isExact();
        byte logBytesPerWord = mapInfo.getSession().getSystemInfo().getLogBytesPerWord();
        
        // Shifting left by logBytesPerWord multiplies by two to that power; with a value of 3, a
        // decoded 1000 becomes 8000.
        allowedNonPermDeadSpace = reader.readInt64Percentage (history.getReservedJavaHeapSize(), exact) << logBytesPerWord;
        usedNonPermDeadSpace    = reader.readInt64Percentage (history.getReservedJavaHeapSize(), exact) << logBytesPerWord;
        
        // The ver() check guards the read itself, not only the value, so that newer records
        // without perm data don't consume bytes meant for the next field.
        allowedPermDeadSpace = ver() < 1 ? reader.readInt64Percentage (history.getReservedPermGenSize(), exact) : 0;
        usedPermDeadSpace    = ver() < 1 ? reader.readInt64Percentage (history.getReservedPermGenSize(), exact) : 0;
    
        nrOfUnloadedClasses = ver() < 1 ? reader.readCompressedInt64() : 0;
        // Read in every record version, after the version-dependent fields.
        clearSoftRefs       = reader.readBoolean();
        
        // Each phase gives a duration and then a CPU time, both scaled by 1000 with the
        // statistic's exactness flag.
        phase1Duration = reader.readScaledInt32 (1000, exact);
        phase1CpuTime  = reader.readScaledInt32 (1000, exact);
        
        phase2Duration = reader.readScaledInt32 (1000, exact);
        phase2CpuTime  = reader.readScaledInt32 (1000, exact);
        
        phase3Duration = reader.readScaledInt32 (1000, exact);
        phase3CpuTime  = reader.readScaledInt32 (1000, exact);
        
        phase4Duration = reader.readScaledInt32 (1000, exact);
        phase4CpuTime  = reader.readScaledInt32 (1000, exact);
        
        // Read last because it follows the phase timings in the record; it also fills the
        // virtualized CPU array that the inherited print dereferences.
        readVirtualizedLoad (reader, mapInfo, statistic);
    }

    
    public void print (ProfilingPrintStream stream)
    {
        super.print (stream);
        
        // Matches the constructor: when ver() is 1 or more, the count was never read and is 0, so
        // the line is omitted.
        if (ver() < 1)
        {
            stream.println ("Nr. of unloaded classes                 : " + nrOfUnloadedClasses);
        }        
        
        stream.println ("Forced clearing of soft references      : " + (clearSoftRefs ? "yes" : "no"));
        
        stream.formatln ("Allowed dead space in non-perm gens     : %*B", allowedNonPermDeadSpace);
        stream.formatln ("Used dead space in non-perm gens        : %*B", usedNonPermDeadSpace);
        
        
        if (ver() < 1)
        {
            stream.formatln ("Allowed dead space in perm gen          : %*B", allowedPermDeadSpace);
            stream.formatln ("Used dead space in perm gen             : %*B", usedPermDeadSpace);
        }     
            
        stream.formatln ("Phase 1 (marking) duration              : %.2f ms", phase1Duration/1000.0);
        stream.formatln ("Phase 1 (marking) CPU time              : %.2f ms", phase1CpuTime/1000.0);
        
        stream.formatln ("Phase 2 (address calculation) duration  : %.2f ms", phase2Duration/1000.0);
        stream.formatln ("Phase 2 (address calculation) CPU time  : %.2f ms", phase2CpuTime/1000.0);
        
        stream.formatln ("Phase 3 (updating pointers) duration    : %.2f ms", phase3Duration/1000.0);
        stream.formatln ("Phase 3 (updating pointers) CPU time    : %.2f ms", phase3CpuTime/1000.0);
        
        stream.formatln ("Phase 4 (moving objects) duration       : %.2f ms", phase4Duration/1000.0);
        stream.formatln ("Phase 4 (moving objects) CPU time       : %.2f ms", phase4CpuTime/1000.0);
    }
    
    
    /**
     * {@inheritDoc}
     */
    public GcEventType getGcEventType()
    {
        return GcEventType.G1_MARK_SWEEP_GC;
    }
    
    
    /**
     * {@inheritDoc}
     */
    public long getAllowedNonPermDeadSpace()
    {
        return allowedNonPermDeadSpace;
    }
    
    
    /**
     * {@inheritDoc}
     */
    public long getAllowedPermDeadSpace()
    {
        return allowedPermDeadSpace;
    }
    
    
    /**
     * {@inheritDoc}
     */
    public boolean isClearSoftRefs()
    {
        return clearSoftRefs;
    }

    
    /**
     * {@inheritDoc}
     */
    public long getNrOfUnloadedClasses()
    {
        return nrOfUnloadedClasses;
    }

    
    /**
     * {@inheritDoc}
     */
	public long getUsedNonPermDeadSpace()
	{
		return usedNonPermDeadSpace;
	}


	/**
	 * {@inheritDoc}
	 */
	public long getUsedPermDeadSpace() 
	{
		return usedPermDeadSpace;
	}


	/**
	 * {@inheritDoc}
	 */
	public long getPhase1Duration()
	{
		return phase1Duration;
	}


	/**
	 * {@inheritDoc}
	 */
	public long getPhase1CpuTime() 
	{
		return phase1CpuTime;
	}


	/**
	 * {@inheritDoc}
	 */
	public long getPhase2Duration() 
	{
		return phase2Duration;
	}


	/**
	 * {@inheritDoc}
	 */
	public long getPhase2CpuTime()
	{
		return phase2CpuTime;
	}


	/**
	 * {@inheritDoc}
	 */
	public long getPhase3Duration()
	{
		return phase3Duration;
	}


	/**
	 * {@inheritDoc}
	 */
	public long getPhase3CpuTime() 
	{
		return phase3CpuTime;
	}


	/**
	 * {@inheritDoc}
	 */
	public long getPhase4Duration() 
	{
		return phase4Duration;
	}


	/**
	 * {@inheritDoc}
	 */
	public long getPhase4CpuTime()
	{
		return phase4CpuTime;
	}
}
