package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * EnablePermGenClassStatCommand enables the statistics of the number of classes, their classloader and the size of the
 * generation.
 * 
 *
 */

public interface EnablePermGenClassStatCommand extends Command {

}
