/*
 * Declares only getters for one blocked thread: three int indexes, its ThreadDumpItem, and two
 * long values for blocked and runnable time.
 */
package com.sap.jvm.profiling.snapshot.thread.compare.hints;

import com.sap.jvm.profiling.thread.ThreadDumpItem;

/**
 * Helper interface for class {@link ThreadDumpHintBlockedThread}
 *
 *
 */
public interface BlockedThreadInfo {
    int getBlockedThreadIndex();
    ThreadDumpItem getBlockedThreadDumpItem();
    long getBlockedTime();
    long getRunnableTime();
    int getStackTraceIndex();
    int getBlockingThreadIndex();
}
