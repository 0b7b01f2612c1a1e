package com.sap.jvm.profiling.sync.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * This command is send to the VM to enable the slow enter profiling events.
 * If the configuration is not supported by the VM, a null response is to 
 * be returned.
 * 
 */
public interface EnableMonitorSlowEnterTraceCommand extends Command {

}
