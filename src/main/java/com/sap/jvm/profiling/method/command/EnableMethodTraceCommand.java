package com.sap.jvm.profiling.method.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * <p>
 * This interface is used to configure and start the method trace.
 * </p>
 */
public interface EnableMethodTraceCommand extends Command {
}
