package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * Command used for disabling the allocation MPT trace.
 * 
 *
 */
public interface DisableAllocationMptTraceCommand extends Command {

}
