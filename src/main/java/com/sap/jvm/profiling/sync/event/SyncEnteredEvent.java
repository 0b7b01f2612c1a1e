package com.sap.jvm.profiling.sync.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * This event is sent when the entry of a synchronized block or a re-entrant 
 * java.lang.util.concurrent.locks.ReentrantLock succeeded. 
 * 
 * 
 */
public interface SyncEnteredEvent extends ProfilingPacket {

    /**
     * Return the ID of the thread emitting the synchronization 
     * event for the current profiling session. The value 0 is 
     * reserved and therefore valid IDs start a 1.
     */
    char getThreadIndex();
    
    /**
     * Return the time stamp of the event. It is issued by the 
     * System.milliTime() Java function. This is typically used for
     * the "time-out" field of wait functions to compute the waiting
     * time.
     */
    public long getTimeStamp();
    
    /**
     * Returns the cumulated milliseconds at the safepoint.
     * This value is related to safepoints, so it has to be used for
     * the calculation of threaded blocked times.
     */
    public long getCumulatedSafepointTime();
}
