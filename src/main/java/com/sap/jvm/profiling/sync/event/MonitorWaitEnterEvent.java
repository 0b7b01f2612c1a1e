package com.sap.jvm.profiling.sync.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * This event is emitted when the wait function of a synchronization object 
 * is called, before the thread gets blocked.
 * 
 */
public interface MonitorWaitEnterEvent extends ProfilingPacket {

    /**
     * Return the ID of the thread emitting the synchronization 
     * event for the current profiling session.<br>
     * The value 0 is reserved and therefore valid IDs start a 1.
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
     * Return the Index of the current stack trace. This index refers
     * to a StackTraceEvent, previously sent and therefore gives access
     * to the array of methods IDs, for the complete stack trace. The 
     * stack trace may be truncated if the recorded stack trace otherwise
     * was full and truncation allowed.
     */
    public int getStackTraceIndex();

    /**
     * Returns the cumulated milliseconds at the safepoint.
     * This value is related to safepoints, so it has to be used for
     * the calculation of threaded blocked times.
     */
    public long getCumulatedSafepointTime();

    /**
     * This is the object ID for the monitor object (this).
     * 
     * @return the unique identifier of the monitor object.
     */
    public long getObjectId();

    /**
     * Return the timeout of the Object.wait() call.
     */
    public long getTimeout();
}
