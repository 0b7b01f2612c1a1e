package com.sap.jvm.profiling.sync.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * This event is emitted in each thread, right before a synchronized block
 * is entered. This can be a function with a synchronized modifier or, a 
 * code block using the synchronized expression.
 * If the event is set with #fPutRDTSC (true) at the begining of the event 
 * structure it appears the rdtsc value of the processor.
 * It is therefore possible to access the hidden field of this 
 * object, in order to coding of a method identification number, 
 * avoiding a Java layer access to this field.<br>
 * 
 */
public interface SyncEnterEvent extends ProfilingPacket {
    
    /**
     * Return an id for the synchronization event. This id is unique
     * for each event and will be reused in the SyncExit event.
     * 
     * @return the unique id of the sync enter event.
     */
    long getId();
    
    /**
     * Return the ID of the thread emitting the synchronization 
     * event for the current profiling session.<br>
     * The returns sequential values starting at one and can address 
     * up to 65536 different threads.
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
     * Return whether there is a blocked thread or not.<br>
     * If the lock owner could be determined then the thread2ID 
     * field can contain the identity of the thread holding the 
     * lock into which the current thread is falling asleep. 
     * Otherwise this function returns false. 
     */
    public boolean hasBlockerThread();

    /**
     * Return the index of the lock owner thread if any. The function
     * hasBlockerThread returns whether this value is valid and therefore
     * if this field contains a thread ID. The ID value 0 is reserved 
     * and therefore the first valid thread ID is 1.
     */
    public char getBlockerThreadIndex();

    /**
     * Return the cumulated milliseconds at the safepoint.
     * This value is related to safepoints, so it has to be used for
     * the calculation of threaded blocked times.
     */
    public long getCumulatedSafepointTime();

    /**
     * This is the object ID for the synchronization object.
     *
     * @return the id of the monitor object.
     */
    public long getObjectId();

    /**
     * Return the lock count of the synchronization object at the time this enter event was generated.
     * @return the lock count.
     */
    public long getLockCount();
}
