package com.sap.jvm.profiling.sync.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * This event is emitted when the notify function
 * Object.notify() is called. As less information as 
 * possible is reported to be able to adopt a lock free 
 * design in the VM and limit the intrusion which is 
 * characteristic of the extreme frequence of this 
 * synchronization pattern.
 * 
 */
public interface MonitorNotifyEvent extends ProfilingPacket {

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
     * Return whether the notified thread is known by the VM or ni.<br>
     * If the notified thread could be determined then the field 
     * 'thread2ID' state the identity of the notified thread and this 
     * function returns true. Otherwise this function returns false. 
     */
    public boolean hasNotifiedThread();
    
    /**
     * Return the ID of the thread notified by this synchronization 
     * event for the current profiling session.<br>
     * The returns sequencial values starting at one and can address 
     * up to 65536 different threads.
     */
    public char getNotifiedThreadIndex();

    /**
     * This is the object ID for the synchronization object.
     * 
     * @return the identifier of the monitor object.
     */
    public long getObjectId();

    /**
     * Returns the cumulated milliseconds at the safepoint.
     * This value is related to safepoints, so it has to be used for
     * the calculation of threaded blocked times.
     */
    public long getCumulatedSafepointTime();
}
