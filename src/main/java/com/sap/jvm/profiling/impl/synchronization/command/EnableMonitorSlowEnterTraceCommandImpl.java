/*
 * Command that switches on monitor slow-enter tracing with one option, whether stack traces are
 * included. The flag is fixed at construction, echoed by print, and serialized after the 16-bit
 * code and the command id.
 */
package com.sap.jvm.profiling.impl.synchronization.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.synchronization.command.EnableMonitorSlowEnterTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class EnableMonitorSlowEnterTraceCommandImpl extends CommandImpl implements EnableMonitorSlowEnterTraceCommand {

	/**
	 * Immutable option, set only by the package-private constructor, which
	 * SynchronizationCommandFactoryImpl calls.
	 */
	private final boolean includeStackTrace;
	
	EnableMonitorSlowEnterTraceCommandImpl(boolean includeStackTrace) {
		this.includeStackTrace = includeStackTrace;
	}
	
	@Override
	public void print(PrintStream stream) {
		stream.print("Enable monitor slow enter trace (includeStackTrace: ");
		stream.print(includeStackTrace + ")");
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		// Field order is code 55, the 64-bit id, then one boolean byte; changing the order changes
		// the byte layout.
		writeUint16(stream, 55);
		stream.writeLong(getId());
		stream.writeBoolean(includeStackTrace);
	}
	
	public CommandType getType() {
		return CommandType.ENABLE_MONITOR_SLOW_ENTER_TRACE;
	}
}
