package com.sap.jvm.profiling.sync.event;

/**
 * This event is sent to the the profiling socket if the enter of 
 * a synchronization lock succeeded.<br>
 * 
 */
public interface MonitorEnteredEvent extends SyncEnteredEvent {
   
}
