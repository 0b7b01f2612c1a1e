package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.sync.event.MonitorWaitEnterEvent;
import com.sap.jvm.profiling.sync.event.MonitorWaitExitEvent;

import java.io.IOException;

/**
 * Iterates monitor wait events, each pairing an enter and an exit event with the wait duration;
 * the getters describe the entry reached by next().
 */
public interface SynchronizationWaitEventIterator {
    /**
     * Advance iterator to next wait event.
     * @return true if the iteration is not complete, false if all entries have been iterated.
     * @throws IOException
     */
    public boolean next() throws IOException;

    /**
     * Entry information for entering a monitor wait.
     * @return monitor wait enter event for this entry.
     */
    public MonitorWaitEnterEvent getMonitorWaitEnterEvent();

    /**
     * Entry information for exiting a monitor wait.
     * @return monitor wait exit event for this entry.
     */
    public MonitorWaitExitEvent getMonitorWaitExitEvent();

    /**
     * Total wait time.
     * @return total wait time.
     */
    public long getDuration();
}
