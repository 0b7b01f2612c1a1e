/*
 * Command that asks the profiled VM to start tracing slow monitor entries, carrying one flag for
 * whether stack traces are included; it is built through the package's factory.
 */
package com.sap.jvm.profiling.impl.sync.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.sync.command.EnableMonitorSlowEnterTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the enable monitor slow enter trace command.
 *
 */
public final class EnableMonitorSlowEnterTraceCommandImpl extends CommandImpl implements EnableMonitorSlowEnterTraceCommand {

	/**
	 * Fixed at construction and written as the final byte of the payload.
	 */
	private final boolean includeStackTrace;
	
	EnableMonitorSlowEnterTraceCommandImpl(final boolean includeStackTrace) {
		this.includeStackTrace = includeStackTrace;
	}
	
	@Override
	public void print(PrintStream stream) {
		stream.print("Enable monitor slow enter trace (includeStackTrace: ");
		stream.print(this.includeStackTrace + ")");
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		// Payload order is tag, id, then the stack-trace flag; changing this order changes the
		// wire format.
		writeUint16(stream, (char)PROFILING_COMMAND_ENABLE_MONITOR_SLOW_ENTER_TRACE_TAG);
		stream.writeLong(getId());
		stream.writeBoolean(includeStackTrace);
	}
	
	@Override
	public CommandType getType() {
		return CommandType.ENABLE_MONITOR_SLOW_ENTER_TRACE;
	}

}
