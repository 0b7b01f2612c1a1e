package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * EnableAdaptiveAllocationMptTraceCommand activates the multipurpose tracing allocations of objects.
 * 
 *
 * @see EnableAdaptiveAllocationTraceCommand
 */
public interface EnableAdaptiveAllocationMptTraceCommand extends Command {

}
