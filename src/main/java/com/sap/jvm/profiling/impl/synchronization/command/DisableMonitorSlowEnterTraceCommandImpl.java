/*
 * Parameterless command that switches off monitor slow-enter tracing; writeToStreamImpl emits a
 * 16-bit code followed by the command id from getId(), and print writes a one-line description.
 */
package com.sap.jvm.profiling.impl.synchronization.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.synchronization.command.DisableMonitorSlowEnterTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class DisableMonitorSlowEnterTraceCommandImpl extends CommandImpl implements DisableMonitorSlowEnterTraceCommand {

	public CommandType getType() {
		return CommandType.DISABLE_MONITOR_SLOW_ENTER_TRACE;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("Disable monitor slow eneter trace");
	}
	
	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		// Code 56 is distinct from the codes 49, 50 and 55 written by the other synchronization
		// commands in this package.
		writeUint16(stream, 56);
		stream.writeLong(getId());
	}
}
