package com.sap.jvm.profiling.sync.event;

/**
 * This event is sent to the the profiling socket if the enter of a re-entrant 
 * java.lang.util.concurrent.locks.ReentrantLock succeeded. 
 * 
 */
public interface ReentrantLockEnteredEvent extends SyncEnteredEvent {
    
}
