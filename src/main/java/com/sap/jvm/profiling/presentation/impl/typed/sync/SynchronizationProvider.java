package com.sap.jvm.profiling.presentation.impl.typed.sync;

/**
 * Interface for providers based on the synchronization model.
 */
public interface SynchronizationProvider {

    /**
     * @return The total number of blocked events.
     */
    long getSnapshotMonitorBlockedEvents();

    /**
     * @return The total number of wait events.
     */
    long getSnapshotMonitorWaitEvents();

}
