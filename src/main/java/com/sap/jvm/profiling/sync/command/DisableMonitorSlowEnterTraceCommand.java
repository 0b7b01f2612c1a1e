package com.sap.jvm.profiling.sync.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * This command is send to the VM to cancel the profiling of the
 * monitor slow enter events.<br>
 * Once a response acknowledging that the profiling trace is stopped has 
 * been received there can be no other command or response bidirectionally 
 * except for the command asking for a shutdown of the VM (e.g. the 
 * regular VM exit, not to be confused with the debuggee disconnect).
 * 
 */
public interface DisableMonitorSlowEnterTraceCommand extends Command {

}
