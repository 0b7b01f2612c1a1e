package com.sap.jvm.profiling.summary.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * This packet conatins information about the ascumulated memory consumption of temporary objects
 * allocated by a specific thread for the after memory profiling has been enabled.
 * This packet is only created for dead allocations, which are a orders of magnitude more 
 * frequent than allocations of live objects.
 * 
 */
public interface AllocationDeadClassStatistic extends ProfilingPacket, AllocationClassStatistic {

}
