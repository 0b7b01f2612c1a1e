/*
 * Declares no next(), only getters for time, monitor, lock and id.
 */
package com.sap.jvm.profiling.snapshot.sync;

public interface SynchronizationBlockingEventIterator {
	long getBlockedTime();
	MonitorObject getMonitorObject();
	ReentrantLockObject getReentrantLockObject();
	long getId();
}
