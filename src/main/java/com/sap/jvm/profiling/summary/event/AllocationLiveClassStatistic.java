package com.sap.jvm.profiling.summary.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * This packet conatins information about the current memory consumption of class instances
 * allocated by a specific tread sinceand the memory profiling has been enabled.<br>
 * When this packet is sent by the VM, it must have been preceded by a valid entry in
 * the {@link ClassEvent class cache}. 
 * 
 * 
 */
public interface AllocationLiveClassStatistic extends ProfilingPacket, AllocationClassStatistic {
    
}
