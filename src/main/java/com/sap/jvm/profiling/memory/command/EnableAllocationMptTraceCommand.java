package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * EnableAllocationMptTraceCommand activates the multipurpose tracing allocations of objects.
 * 
 *
 * @see EnableAllocationTraceCommand
 */
public interface EnableAllocationMptTraceCommand extends Command {

}
