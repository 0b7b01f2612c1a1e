package com.sap.jvm.profiling.memory.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * DisableOldGenClassStatCommand is the complement of the EnableOldGenClassStatCommand. This command doesn't need any
 * parameters.
 * 
 *
 */
public interface DisableOldGenClassStatCommand extends Command {
}
