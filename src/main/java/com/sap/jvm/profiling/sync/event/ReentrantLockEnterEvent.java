package com.sap.jvm.profiling.sync.event;

/**
 * This event is emitted in each thread, right before a re-entrant java. 
 * lang.util.concurrent.locks.ReentrantLock is entered. It is possible
 * to enter such a lock while already holding it. This can be a function 
 * with a synchronized modifier or, a code block using the synchronized 
 * expression.<br>
 * It is therefore possible to access the hidden field of this 
 * object, in order to coding of a method identification number, 
 * avoiding a Java layer access to this field.<br>
 * As in the earlier events not the object but only the class ID of the 
 * locking object is passed, to keep this event as small as possible and 
 * favor lock free solutions. The accurrence in complex applications of 
 * this event justifies this approach.
 * 
 */
public interface ReentrantLockEnterEvent extends SyncEnterEvent {
    
}
