/*
 * Holds the heap-space usage shared by collection events that report generations, plus system load
 * and virtualized CPU figures. The constructor reads nothing itself; a subclass constructor must
 * call readGenerationsAndLoad and readVirtualizedLoad at the points where those sections sit in
 * its record, since the fields stay unset until then. print reports each space's before, after and
 * freed bytes, a derived young-generation total, and the two load triples.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventGenerational;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

/**
 * Base class for all garbage collector events that report the usage of the heap spaces. 
 */
public abstract class GcEventGenerationalImpl extends GcDurationEventBaseImpl implements GcEventGenerational
{
    /**
     * These fields are not final because the read methods assign them after the base constructor
     * has returned.
     */
    private long            bytesInEdenBefore;
    private long            bytesInEdenAfter;

    private long            bytesInFromBefore;
    private long            bytesInFromAfter;

    private long            bytesInToBefore;
    private long            bytesInToAfter;

    private long            bytesInOldBefore;
    private long            bytesInOldAfter;

    private long            bytesInPermBefore;
    private long            bytesInPermAfter;

    /**
     * Filled by the two read methods; print indexes entries 0 to 2, so each array must hold at
     * least three values and must not be null.
     */
    private double[]        systemLoadAverage;
    private double[]        virtualCpuUtilization;

    
    protected GcEventGenerationalImpl (ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic) throws IOException
    {
        super (reader, mapInfo, statistic);
    }


    /**
     * Prints three lines for one space; freed is before minus after, so 100 and 30 give 70, and a
     * space that grew gives a negative value.
     */
    private void printSpace (ProfilingPrintStream stream, String spaceName, long usedBefore, long usedAfter)
    {
        stream.formatln ("%-40s: %*B", "Used in " + spaceName + " before event", usedBefore);
        stream.formatln ("%-40s: %*B", "Used in " + spaceName + " after event", usedAfter);

        long freed = usedBefore - usedAfter;
        stream.formatln ("%-40s: %*B", "Freed in " + spaceName, freed);
    }

    
    protected void readGenerationsAndLoad (ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic)
            throws IOException
    {
        GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
        
        boolean exact = statistic.isExact();
 
        // Eden-before alone uses the inverse-percentage read; all young-generation spaces scale
        // against the statistic's maximum young generation size, and the old generation scales
        // against its maximum old size.
        bytesInEdenBefore = reader.readInt64InvPercentage (statistic.getMaxYoungGenSize(), exact);
        bytesInEdenAfter  = reader.readInt64Percentage (statistic.getMaxYoungGenSize(), exact);
        
        bytesInFromBefore = reader.readInt64Percentage (statistic.getMaxYoungGenSize(), exact);
        bytesInFromAfter  = reader.readInt64Percentage (statistic.getMaxYoungGenSize(), exact);
        
        bytesInToBefore   = reader.readInt64Percentage (statistic.getMaxYoungGenSize(), exact);
        bytesInToAfter    = reader.readInt64Percentage (statistic.getMaxYoungGenSize(), exact);
        
        bytesInOldBefore  = reader.readInt64Percentage (statistic.getMaxOldGenSize(), exact);
        bytesInOldAfter   = reader.readInt64Percentage (statistic.getMaxOldGenSize(), exact);
        
        // The ver() check guards the reads, so newer records without perm data don't consume bytes
        // that belong to the load average.
        bytesInPermBefore = ver() < 1 ? reader.readInt64Percentage (history.getReservedPermGenSize(), exact) : 0;
        bytesInPermAfter  = ver() < 1 ? reader.readInt64Percentage (history.getReservedPermGenSize(), exact) : 0;
        
        // The load average directly follows the generation sizes in the record.
        systemLoadAverage = history.readSystemLoadAverage (reader);
    }

    
    protected void readVirtualizedLoad (ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic)
    		throws IOException
    {
        GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
        
    	// Read through the same history method as the system load average, and printed as the same
    	// three-value triple.
    	virtualCpuUtilization = history.readSystemLoadAverage (reader);
    }
    
    
    public void print (ProfilingPrintStream stream)
    {
        super.print (stream);

        printSpace (stream, "eden", bytesInEdenBefore, bytesInEdenAfter);
        printSpace (stream, "'from' space", bytesInFromBefore, bytesInFromAfter);
        printSpace (stream, "'to' space", bytesInToBefore, bytesInToAfter);
        // The young total is the sum of eden, from and to; for example, 60, 10 and 0 before with
        // 0, 0 and 12 after gives 70 before, 12 after and 58 freed.
        printSpace (stream, "young generation", bytesInEdenBefore + bytesInFromBefore + bytesInToBefore, bytesInEdenAfter + bytesInFromAfter
                + bytesInToAfter);
        printSpace (stream, "old generation", bytesInOldBefore, bytesInOldAfter);
        if (ver() < 1) {
        	printSpace (stream, "perm generation", bytesInPermBefore, bytesInPermAfter);
        }

        stream.formatln ("System load average                     : %.2f, %.2f, %.2f", systemLoadAverage[0], systemLoadAverage[1],
                systemLoadAverage[2]);

        stream.formatln ("Host CPU utilization (virtualized)      : %.2f, %.2f, %.2f", virtualCpuUtilization[0], virtualCpuUtilization[1],
        		virtualCpuUtilization[2]);
    }


    /**
     * {@inheritDoc}
     */
    public long getBytesInEdenAfter()
    {
        return bytesInEdenAfter;
    }


    /**
     * {@inheritDoc}
     */
    public long getBytesInEdenBefore()
    {
        return bytesInEdenBefore;
    }


    /**
     * {@inheritDoc}
     */
    public long getBytesInFromAfter()
    {
        return bytesInFromAfter;
    }


    /**
     * {@inheritDoc}
     */
    public long getBytesInFromBefore()
    {
        return bytesInFromBefore;
    }


    /**
     * {@inheritDoc}
     */
    public long getBytesInOldAfter()
    {
        return bytesInOldAfter;
    }


    /**
     * {@inheritDoc}
     */
    public long getBytesInOldBefore()
    {
        return bytesInOldBefore;
    }


    /**
     * {@inheritDoc}
     */
    public long getBytesInPermAfter()
    {
        return bytesInPermAfter;
    }


    /**
     * {@inheritDoc}
     */
    public long getBytesInPermBefore()
    {
        return bytesInPermBefore;
    }


    /**
     * {@inheritDoc}
     */
    public long getBytesInToAfter()
    {
        return bytesInToAfter;
    }


    /**
     * {@inheritDoc}
     */
    public long getBytesInToBefore()
    {
        return bytesInToBefore;
    }


    /**
     * {@inheritDoc}
     */
    public double[] getSystemLoadAverage()
    {
        // Returns a copy, so callers cannot change the stored values.
        return systemLoadAverage.clone();
    }
    
    
    /**
     * {@inheritDoc}
     */
    public double[] getVirtualCpuUtilization() 
    {
    	return virtualCpuUtilization.clone();
	}
}
