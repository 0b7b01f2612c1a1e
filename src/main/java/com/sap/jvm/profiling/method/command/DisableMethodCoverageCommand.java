package com.sap.jvm.profiling.method.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * <p>
 * This interface is used to indicate that the method coverage shall be stopped.
 * </p>
 */
public interface DisableMethodCoverageCommand extends Command {
}
