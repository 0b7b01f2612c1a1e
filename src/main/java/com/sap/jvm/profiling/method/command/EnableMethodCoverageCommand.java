package com.sap.jvm.profiling.method.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * <p>
 * This interface is used to configure and start the method coverage.
 * </p>
 */
public interface EnableMethodCoverageCommand extends Command {
}
