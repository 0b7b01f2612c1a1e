/*
 * Defines the flush control command, which reports the FLUSH type, prints a fixed label and
 * serializes itself as a 16-bit command code followed by its id.
 */
package com.sap.jvm.profiling.impl.control.command;

import com.sap.jvm.profiling.control.command.FlushCommand;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class FlushCommandImpl extends CommandImpl implements FlushCommand {
	public CommandType getType() {
		return CommandType.FLUSH;
	}

	@Override
	public void print(PrintStream stream) {
		// Prints only the fixed label, so the command id does not appear in the output.
		stream.println("Flush");
	}

	/**
	 * Wire layout: a 16-bit command code, then the command id as 8 big-endian bytes.
	 */
	@Override
	public void writeToStreamImpl(DataOutputStream ostream)
			throws IOException {
		writeUint16(ostream, PROFILING_COMMAND_FLUSH_TAG);
		ostream.writeLong(getId());
	}
}
