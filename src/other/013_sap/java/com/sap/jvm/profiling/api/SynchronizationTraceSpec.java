/*
 * Describes a synchronization trace that needs only the SynchronizationTrace capability and builds
 * its enable and disable commands through the synchronization command factory shared by all trace
 * specs. The enable command carries a thread filter built from the annotation filters set on this
 * spec.
 */
package com.sap.jvm.profiling.api;

import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.sync.command.SynchronizationTraceConfiguration;

/**
 * Representation of the synchronization trace specification.
 */
public final class SynchronizationTraceSpec extends ProfilingTraceSpec {

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.api.ProfilingTraceSpec#getNeededCapabilities()
     */
    @Override
    public ProfilingCapabilities[] getNeededCapabilities() {
        return new ProfilingCapabilities[] {ProfilingCapabilities.SynchronizationTrace};
    }


    // ******************************************
    // Internal stuff for controller.
    // ******************************************


    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.api.ProfilingTraceSpec#getEnableCommand()
     */
    @Override
    Command getEnableCommand() {

        SynchronizationTraceConfiguration config = new SynchronizationTraceConfiguration();

        // createThreadFilter returns null when no annotation filter is set, so the configuration
        // then gets no filter; filters set to "*" or "**" were never stored.
        config.setThreadFilter(createThreadFilter());

        // No setter here changes this, so every enable command built by this spec has wait/notify
        // tracing off.
        config.setWaitNotifyEnabled(false);

        return syncCmdFactory.createEnableSynchronizationTraceCommand(config);
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.api.ProfilingTraceSpec#getDisableCommand()
     */
    @Override
    Command getDisableCommand() {
        return syncCmdFactory.createDisableSynchronizationTraceCommand();
    }
}
