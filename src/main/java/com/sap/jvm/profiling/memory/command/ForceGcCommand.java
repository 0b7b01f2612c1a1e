package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * Triggers the garbage collection.
 * 
 *
 * @see EnableGcStatisticCommand
 */
public interface ForceGcCommand extends Command {

}
