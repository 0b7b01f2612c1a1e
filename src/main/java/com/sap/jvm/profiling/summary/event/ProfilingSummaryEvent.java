package com.sap.jvm.profiling.summary.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

import java.util.Map;

/**
 * This class conatins information about the memory allocations for every thread encoutered in the VM.
 * This includes timing information to compute the current CPU load.<br>
 * When a thread terminates its number can be reused by a new thread, to allow an association the
 * allocation statistic is aumulated in the thread local peak value, otherwise it refers to change to 
 * previously sent infomration.
 * 
 */
public interface ProfilingSummaryEvent extends ProfilingPacket {
    
    /**
     * Keys are boxed Short values. A lookup with an int argument boxes to Integer and never
     * matches, so callers must cast to short first.
     */
    public Map<Short,ProfilingSummary> get();
}
