package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * DisableAllocationTraceCommand is the complement of the EnableAllocationTraceCommand.
 * 
 *
 * @see EnableAllocationTraceCommand
 */
public interface DisableAllocationTraceCommand extends Command {

}
