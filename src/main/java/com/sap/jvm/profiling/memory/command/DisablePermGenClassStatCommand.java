package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * DisablePermGenClassStatCommand is the complement of the EnablePermGenClassStatCommand. This command doesn't need any
 * parameters.
 * 
 *
 */
public interface DisablePermGenClassStatCommand extends Command {

}
