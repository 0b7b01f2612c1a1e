package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.sync.event.SyncEnterEvent;
import com.sap.jvm.profiling.sync.event.SyncEnteredEvent;

import java.io.IOException;

/**
 * Iterator over all synchronization contention events in a single thread. Each entry represents one contended object
 * Only meaningful for synchronization/snapshots.
 *
 */
public interface SynchronizationEventIterator {
    /**
     * Advance iterator to next entry
     *
     * @return true if the iteration is not complete, false if all entries have been iterated.
     * @throws IOException
     * @throws OperationCanceledException
     */
    public boolean next() throws IOException, OperationCanceledException;

    /**
     * Entry information for entering a monitor or reentrant lock
     *
     * @return sync enter event for contention
     */
    public SyncEnterEvent getEnterEvent();

    /**
     * Entry information for having entered a monitor or reentrant lock
     *
     * @return sync entered event for contention
     */
    public SyncEnteredEvent getEnteredEvent();

    /**
     * Total time blocked
     *
     * @return total blocked time
     */
    public long getBlockedTime();

    /**
     * Total number of attempts to acquire the lock
     *
     * @return block count
     */
    public long getBlockCount();

    /**
     * Stacktrace of the blocked thread at the time of blocking.
     *
     * @return stack frames of the blocked thread
     */
    public StackFrames getBlockedThreadStackFrames();

    /**
     * Threads blocking the current entry.
     *
     * @return iterator over the blocking threads
     */
    public BlockingThreadIterator getBlockingThreadIterator();

    /**
     * Given a thread ID, return the thread info.
     *
     * @return thread info
     */
    public ThreadInfo getThreadInfo(char threadId);

    /**
     * @return object monitor that caused this entry or null
     */
    public MonitorObject getMonitorObject();

    /**
     * @return re-entrant lock ID that caused this entry or null
     */
    public ReentrantLockObject getReentrantLockObject();

}
