package com.sap.jvm.profiling.sync.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * This command is send to the VM indicating that the profiling of 
 * synchronization events be enabled. If the return response it not 
 * null (meaning the command has been supported) the VM must keep 
 * up to its promise and emit profiling events.<br>
 * Once a response acknowledging that the profiling trace is about
 * to start, the VM can start to record synchronization events.
 * 
 */
public interface EnableSynchronizationTraceCommand extends Command {

}
