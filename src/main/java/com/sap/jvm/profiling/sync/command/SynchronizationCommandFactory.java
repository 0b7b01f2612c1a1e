package com.sap.jvm.profiling.sync.command;

import com.sap.jvm.profiling.core.command.CommandFactory;

/**
 * Using this factory the the commands relating to synchronization 
 * profiling events can be created for sending.
 * 
 */
public interface SynchronizationCommandFactory extends CommandFactory {

    /**
     * Return a new enable syncrhonization trace command. The configuration 
     * specifies the subsystem being profiled.
     * 
     * @param configuration Specifies which synchronization events are to be profiled.
     * 
     * @return a new command for enabling partial or full profiling.
     */
    public EnableSynchronizationTraceCommand createEnableSynchronizationTraceCommand(
            SynchronizationTraceConfiguration configuration);
    
    /**
     * Return a command to disable the profiling of syncronizations events.
     * 
     * @return a new command for disabling synchronization profiling.
     */
    public DisableSynchronizationTraceCommand createDisableSynchronizationTraceCommand();

    /**
     * Return a new enable monitor slow enter trace command. This command allows
     * to control the profiling of slow enters by advanced tools.
     * 
     * @param enter Specifies whether enter profiling is enabled.
     * 
     * @return a new command for enabling partial or full profiling.
     */
    public EnableMonitorSlowEnterTraceCommand createEnableMonitorSlowEneterTraceCommand(boolean enter);

    /**
     * Return a command to disable the profiling of monitor slow enter events.
     * 
     * @return a new command for disabling slow enter profiling.
     */
    public DisableMonitorSlowEnterTraceCommand createDisableMonitorSlowEneterTraceCommand();
}
