package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.sync.command.SynchronizationTraceConfiguration;

/**
 * Snapshot for synchronization traces.
 *
 */
public interface SynchronizationSnapshot extends Snapshot {
    /**
     * @return total number of blocked events in this snapshot
     */
    public long getBlockedEvents();

    /**
     * @return total blocked time in this snapshot
     */
    public long getBlockedTime();

    /**
     * @return total wait call events in this snapshot
     */
    public long getMonitorWaitEvents();

    /**
     * Checks if the profiling reader is before the profiling snapshot end.
     *
     * @param reader to check
     * @return true if before snapshot end
     */
    public boolean isBeforeSnapshotEnd(ProfilingReader reader);

    /**
     * Checks if the profiling reader is after the snapshot start.
     *
     * @param reader profiling reader checked against the start bookmark
     * @return true if after snapshot start
     */
    public boolean isAfterSnapshotStart(ProfilingReader reader);

    /**
     * Complete start bookmark.
     *
     * @return complete start bookmark
     */
    public Bookmark getCompleteStartBookmark();

    /**
     * Complete end bookmark.
     *
     * @return complete end bookmark
     */
    public Bookmark getCompleteEndBookmark();

    /**
     * Trace configuration for this snapshot
     *
     * @return trace configuration
     */
    public SynchronizationTraceConfiguration getTraceConfiguration();
}
