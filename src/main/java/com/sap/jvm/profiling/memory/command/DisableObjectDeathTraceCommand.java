package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * This command disables the tracing of died objects, which was activated with the command
 * EnableObjectDeathTraceCommand.
 * 
 *
 * @see EnableObjectDeathTraceCommand
 */
public interface DisableObjectDeathTraceCommand extends Command {

}
