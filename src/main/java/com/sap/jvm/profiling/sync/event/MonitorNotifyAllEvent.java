package com.sap.jvm.profiling.sync.event;

/**
 * This event is emitted when the synchronized function
 * Object.notifyAll() is called.<br>
 * The time to capture all the list of all the monitored 
 * threads must be reported separately as it may induced
 * noise in normal integrations.<br>
 * 
 */
public interface MonitorNotifyAllEvent {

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
     * Return how many threads are blocked on this lock if any.<br>
     * Typically this value can be used to discard the blocked threads
     * array returned by #getNotifiedThreadIndices() without parsing 
     * it. 
     */
    public char getNotifiedThreadCount();
    
    /**
     * Return the array of the notified threads IDs with the accompanying lock 
     * count for all threads being notified at the moment of the notifyAll call. 
     * If the notifyAll call was issued but no threads were being notified the 
     * array is of length 0.<br>
     * These threads will try to re-aquire the lock before continuing execution. 
     * The threads being woken up are characterized by a pair composed of the 
     * identifier followed by the associated count, allowing to reconstruct any 
     * synchronization dependency between threads. 
     * These threads are sorted by increasing weights (re-aquiering count). 
     * If there are multiple threads of the same weight there tid field is 
     * varying, allowing a deterministic order for the list.
     */
    public char[] getNotifiedThreadIndices();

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
