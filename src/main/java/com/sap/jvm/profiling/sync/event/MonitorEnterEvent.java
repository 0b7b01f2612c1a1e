package com.sap.jvm.profiling.sync.event;

/**
 * This event is emitted in each thread, right before a synchronized block
 * is entered. This can be a function with a synchronized modifier or, a 
 * code block using the synchronized expression.<br>
 * As in the earlier events not the object but only the class ID of the 
 * locking object is passed, to keep this event as small as possible and 
 * favor lock free solutions. The accurrence in complex applications of 
 * this event justifies this approach.<br>
 * 
 */
public interface MonitorEnterEvent extends SyncEnterEvent {
    
}
