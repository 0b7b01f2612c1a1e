package com.sap.jvm.profiling.io.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * Disable I/O tracing. Complements {@link EnableIOTraceCommand}.
 *
 * @see EnableIOTraceCommand
 * @see EnableIOTraceResponse
 */
public interface DisableIOTraceCommand extends Command {
}
