package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * This command dumps the gathered class statistics of the classes dumped by this command to the listener.
 * 
 *
 * @see EnableYoungGenClassStatCommand
 * @see EnableOldGenClassStatCommand
 * @see EnablePermGenClassStatCommand
 */
public interface DumpClassStatisticCommand extends Command {

}
