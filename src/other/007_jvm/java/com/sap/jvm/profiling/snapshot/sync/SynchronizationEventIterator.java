/*
 * Steps through synchronization events via next(), which can throw IOException or
 * OperationCanceledException, and exposes per event the enter and entered events, blocked time and
 * count, stack frames, blocking threads, and the monitor or reentrant lock.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.sync.event.SyncEnterEvent;
import com.sap.jvm.profiling.sync.event.SyncEnteredEvent;

import java.io.IOException;

public interface SynchronizationEventIterator {
	boolean next() throws IOException, OperationCanceledException;
	SyncEnterEvent getEnterEvent();
	SyncEnteredEvent getEnteredEvent();
	long getBlockedTime();
	long getBlockCount();
	StackFrames getBlockedThreadStackFrames();
	BlockingThreadIterator getBlockingThreadIterator();
	ThreadInfo getThreadInfo(char thread);
	MonitorObject getMonitorObject();
	ReentrantLockObject getReentrantLockObject();
}
