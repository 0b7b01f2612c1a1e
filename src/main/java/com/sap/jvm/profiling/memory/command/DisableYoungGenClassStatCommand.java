package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * DisableYoungGenClassStatCommand is the complement of the EnableYoungGenClassStatCommand. This command doesn't need any
 * parameters.
 * 
 *
 */
public interface DisableYoungGenClassStatCommand extends Command {

}
