package com.sap.jvm.profiling.summary.event;

import com.sap.jvm.profiling.memory.event.BasicClassStatistic;

/**
 * This interface conatins information about the current memory consumption of class instances
 * allocated by a specific tread sinceand the memory profiling has been enabled.
 * 
 * 
 */
public interface AllocationClassStatistic extends BasicClassStatistic {
    
    /**
     * Return the tag of the Java thread for which the allocation statistics for specific classes
     * is contained. The array returned by getClassId() then refers to the internal class ID of 
     * the class while the statisitics are complete for one thread.
     * 
     * @return the thread tag of the allocated class instances
     */
    short getThreadTag();
}
