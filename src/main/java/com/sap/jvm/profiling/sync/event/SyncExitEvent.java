package com.sap.jvm.profiling.sync.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * This event is emitted when a thread leaves a synchronized block or a re-entrant 
 * java.lang.util.concurrent.locks.ReentrantLock.
 * 
 * 
 */
public interface SyncExitEvent extends ProfilingPacket {

    /**
     * Return an id for the synchronization event. This id is unique
     * for each event and matches with the event exited event.
     * 
     * @return the unique id of the sync exit event.
     */
    long getId();
    
    /**
     * Return the ID of the thread emitting the synchronization 
     * event for the current profiling session. 
     * The value 0 is reserved and therefore valid IDs start a 1.
     */
    char getThreadIndex();
    
    /**
     * Return the time stamp of the event. It is issued by the 
     * System.milliTime() Java function. This is typically used for
     * the "time-out" field of wait functions to compute the waiting
     * time.
     */
    long getTimeStamp();
    
    /**
     * Returns the cumulated milliseconds at the safepoint.
     * This value is related to safepoints, so it has to be used for
     * the calculation of threaded blocked times.
     */
    long getCumulatedSafepointTime();

    /**
     * This is the object ID for the synchronization object.
     *
     * @return the id of the synchronization object.
     */
    long getObjectId();

    /**
     * Return the Index of the current stack trace. This index refers
     * to a StackTraceEvent, previously sent and therefore gives access
     * to the array of methods IDs, for the complete stack trace. The 
     * stack trace may be truncated if the recorded stack trace otherwise
     * was full and truncation allowed.
     */
    public int getStackTraceIndex();

    /**
     * Return the lock count of the synchronization object at the time this exit event was generated.
     * @return the lock count.
     */
    public long getLockCount();
}
