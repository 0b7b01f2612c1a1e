package com.sap.jvm.profiling.sync.event;

/**
 * This event is emitted when a thread exits a synchronized block,
 * is emitted in each thread, right after a synchronized block 
 * has been exited. This can be a function with a synchronized 
 * modifier or, a code block using the synchronized expression.
 * <br>The same returns value as for #fGetObjRef(JNIEnv*,Jprof_SyncProfile*) 
 * is avaible : it is coded as a zero terminated hex string, prefixed 
 * with 0x. If the object is not valid it is small string with a null
 * character at the end.<br>
 * 
 */
public interface MonitorExitEvent extends SyncExitEvent {
    
    /**
     * Return whether a successor thread is known for this exit.
     */
    boolean hasSuccessorThread();
    
    /**
     * Return the ID of the successor wake up thread which gets unblocked 
     * from the monitor.<br>
     * The value 0 is reserved and therefore valid IDs start a 1.
     */
    char getSuccessorThreadIndex();
}
