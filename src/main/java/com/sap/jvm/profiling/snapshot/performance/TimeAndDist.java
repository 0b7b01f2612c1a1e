package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

/**
 * Summary and time distribution of a wall-clock or CPU time value
 * 
 *
 */
public interface TimeAndDist extends Value<TimeAndDist> {

    /**
     * Gets the wall-clock time
     * @return the wall-clock time
     */
    public long getTime();

    /**
     * Gets the CPU time
     * @return the CPU time
     */
    public long getCpuTime();
    
    /**
     * Gets the sleeping time
     * @return the sleeping time
     */
    public long getSleepingTime();
    
    /**
     * Gets the wall-clock time distribution 
     * @return the wall-clock time distribution
     */
    public TimeDist getTimeDistribution();

    /**
     * Gets the CPU time distribution 
     * @return the CPU time distribution
     */
    public TimeDist getCpuTimeDistribution();
    
    /**
     * Adds another time and distribution to this time and distribution
     * @param toAdd time and distribution to add
     * @return sum of time and distribution
     */
    public TimeAndDist getSum(TimeAndDist toAdd);
    
    /**
     * Writes time and distribution to resource writer
     * @param writer for writing
     * @throws IOException in case of i/o error
     */
    public void write(ResourceWriter writer) throws IOException;
    
    /**
     * Gets the maximum time value in the call tree node (possibly 0)
     * @return the maximum time
     */
    long getMaxTime();
}
