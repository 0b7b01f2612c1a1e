package com.sap.jvm.profiling.io.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * Start I/O tracing. The corresponding response is {@link com.sap.jvm.profiling.io.response.EnableIOTraceResponse}.
 *
 */
public interface EnableIOTraceCommand extends Command {
}
