/*
 * Command that asks the profiled VM to stop tracing slow monitor entries; its payload is only a
 * tag and the command id.
 */
package com.sap.jvm.profiling.impl.sync.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.sync.command.DisableMonitorSlowEnterTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the disable monitor slow enter trace command.
 *
 */
public final class DisableMonitorSlowEnterTraceCommandImpl extends CommandImpl implements DisableMonitorSlowEnterTraceCommand {

	@Override
	public CommandType getType() {
		return CommandType.DISABLE_MONITOR_SLOW_ENTER_TRACE;
	}
	
	@Override
	public void print(PrintStream stream) {
		stream.println("Disable monitor slow eneter trace");
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		// Wire layout: a 16-bit command tag, then the 64-bit id from getId, with nothing after it.
		writeUint16(stream, (char)PROFILING_COMMAND_DISABLE_MONITOR_SLOW_ENTER_TRACE_TAG);
		stream.writeLong(getId());
	}

}
