package com.sap.jvm.profiling.sync.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * This event is emitted, when exiting the wait function of a synchronization object.
 * 
 */
public interface MonitorWaitExitEvent extends ProfilingPacket {

    /**
     * Return the number of the thread emitting the synchronization 
     * event for the profiling session. 
     * The value 0 is reserved and therefore valid IDs start a 1.
     */
    char getThreadIndex();

    /**
     * Return the time stamp of the event. This is typically used to
     * compare the waiting time with the time-out value passed as a 
     * parameter to the wait function.
     */
    public long getTimeStamp();

    /**
     * Returns the cumulated milliseconds at the safepoint.
     * This value is related to safepoints and not to real wall time!
     */
    public long getCumulatedSafepointTime();

    /**
     * Return the exit status of the wait call. This is related 
     * to the notification scheme as the thread is left blocked
     * at the entry of a wait call.
     */
    public MonitorWaitExitType getExitType();
}
