package com.sap.jvm.profiling.sync.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * This event is send by the VM to notify that the entry of a re-entrant java. 
 * lang.util.concurrent.locks.ReentrantLock is blocked by another thread.
 * The identifier of the locked object and thread are included.
 * 
 */
public interface MonitorSlowEnterEvent extends ProfilingPacket {

    /**
     * Return the Index of the current stack trace. This index refers
     * to a StackTraceEvent, previously sent and therefore gives access
     * to the array of methods IDs, for the complete stack trace. The 
     * stack trace may be truncated if the recorded stack trace otherwise
     * was full and truncation allowed.
     */
    int getStackTraceIndex();

    /**
     * Return the ID of the thread emitting the synchronization 
     * event for the current profiling session. 
     * The value 0 is reserved and therefore valid IDs start a 1.
     */
    char getThreadIndex();

    /**
     * Return the identifier of the locked object.
     * 
     * @return The identifier of the locked object. Value 0 is
     *         reserved for the null-value.
     */
    long getObjectId();
}
