package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * DisableGCInfo is the complement of the EnableGCInfo command. This command doesn't need any parameters.
 * 
 *
 * @see EnableGcStatisticCommand
 */
public interface DisableGcStatisticCommand extends Command {

}
