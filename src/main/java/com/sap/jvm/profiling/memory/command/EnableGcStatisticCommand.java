package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * EnableGCInfo activates the measurements of the sizes of the generations before and after garbage collection.
 * 
 *
 * @see DisableGcStatisticCommand
 */
public interface EnableGcStatisticCommand extends Command {

}
