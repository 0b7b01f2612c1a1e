package com.sap.jvm.profiling.method.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * <p>
 * This interface is used to indicate that the method trace shall be stopped.
 * </p>
 */
public interface DisableMethodTraceCommand extends Command {
}
