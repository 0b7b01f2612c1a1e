package com.sap.jvm.profiling.snapshot.thread.compare.hints;

import java.util.Collection;

/**
 * Hint for a blocked thread, with details in {@link BlockingLockInfo}
 *
 *
 */
public interface ThreadDumpHintBlockedThread extends ThreadDumpHint {
    int getBlockedThreadIndex();

    Collection<BlockingLockInfo> getThreadBlockedInfo();

    long getBlockedTime();

    /**
     * Expected blocked time is a double, unlike the other long times, so it may be fractional.
     */
    double getExpectedBlockedTime();

    long getRunnableTime();

    long getTotalBlockedTime();
}
