package com.sap.jvm.profiling.method.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * <p>
 * This interface is used to configure and start the parameter trace of one or
 * more method parameters.
 * </p>
 */
public interface EnableMethodParameterTraceCommand extends Command {
}
