/*
 * Describes the command that turns off alerts. It prints a short label and serializes itself as
 * its trace tag followed by the command id.
 */
package com.sap.jvm.profiling.impl.alert.command;

import com.sap.jvm.profiling.alert.command.DisableAlertCommand;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class DisableAlertCommandImpl extends CommandImpl implements DisableAlertCommand {

	public CommandType getType() {
		return CommandType.DISABLE_ALERTS;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("Disable alerts ");
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		// The tag is written before the id, and DataOutputStream.writeLong then adds the id as
		// eight big-endian bytes.
		writeUint16(stream, PROFILING_COMMAND_DISABLE_ALERTS_TRACE_TAG);
		stream.writeLong(getId());
	}
}
