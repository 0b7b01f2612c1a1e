/*
 * Declares only getters for a contended lock: its MonitorObject, a long blocked time, and lists of
 * blocked and blocking thread items.
 */
package com.sap.jvm.profiling.snapshot.thread.compare.hints;

import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.util.List;

/**
 * Helper interface for class {@link ThreadDumpHintBlockedThread}
 *
 *
 */
public interface BlockingLockInfo {
    MonitorObject getLock();
    long getBlockedTime();
    List<ThreadDumpItem> getBlockedThreadItems();
    List<ThreadDumpItem> getBlockingThreads();
}
