package com.sap.jvm.profiling.summary.event;

/**
 * This class conatins information about the memory allocations for every thread encoutered in the VM.
 * This includes timing information to compute the current CPU load.<br>
 * When a thread terminates its number can be reused by a new thread, to allow an association the
 * allocation statistic is aumulated in the thread local peak value, otherwise it refers to change to 
 * previously sent infomration.
 * 
 */
public interface ProfilingSummary {
    
    /**
     * This is one value of the map in ProfilingSummaryEvent. It pairs allocation counts with CPU
     * time under the same key.
     */
    public AllocationStatistic getAllocationStatistic();
    
    public TimeStatistic getTimeStatistic();

}
