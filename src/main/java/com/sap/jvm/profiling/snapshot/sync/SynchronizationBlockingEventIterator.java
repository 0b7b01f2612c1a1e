package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.MonitorObject;

/**
 * Iterator over all blocking events for a single block entry. Each entry represents one blocking event.
 *
 */
public interface SynchronizationBlockingEventIterator {
    /**
     * @return total blocked time
     */
    public long getBlockedTime();

    /**
     * @return object monitor that caused this entry or null
     */
    public MonitorObject getMonitorObject();

    /**
     * @return re-entrant lock ID that caused this entry or null
     */
    public ReentrantLockObject getReentrantLockObject();

    /**
     * @return id of the current thread
     */
    public long getId();
}
