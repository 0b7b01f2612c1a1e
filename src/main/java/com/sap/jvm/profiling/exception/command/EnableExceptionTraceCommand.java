package com.sap.jvm.profiling.exception.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * This command enables the exception tracing on the profiled JVM.
 */
public interface EnableExceptionTraceCommand extends Command {
}
