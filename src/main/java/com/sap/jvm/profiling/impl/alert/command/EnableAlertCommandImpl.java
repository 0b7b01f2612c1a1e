/*
 * Describes the command that turns on alerts. It prints a short label and serializes itself as its
 * trace tag followed by the command id.
 */
package com.sap.jvm.profiling.impl.alert.command;

import com.sap.jvm.profiling.alert.command.EnableAlertCommand;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class EnableAlertCommandImpl extends CommandImpl implements EnableAlertCommand {

	public CommandType getType() {
		return CommandType.ENABLE_ALERTS;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("Enable alerts ");
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		// The wire layout matches the disable command, so only this tag tells the two apart. The
		// id follows as eight big-endian bytes.
		writeUint16(stream, PROFILING_COMMAND_ENABLE_ALERTS_TRACE_TAG);
		stream.writeLong(getId());
	}
}
