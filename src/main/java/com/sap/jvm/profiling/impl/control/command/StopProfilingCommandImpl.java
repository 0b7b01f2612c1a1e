/*
 * Command that stops profiling. It is written as a tag followed by its id and carries no other
 * arguments.
 */
package com.sap.jvm.profiling.impl.control.command;

import com.sap.jvm.profiling.control.command.StopProfilingCommand;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * An implementation of {@link StopProfilingCommand}.
 * 
 * @see StopProfilingCommand
 */
public final class StopProfilingCommandImpl extends CommandImpl implements
		StopProfilingCommand {
	@Override
	public CommandType getType() {
		return CommandType.STOP_PROFILING;
	}

	@Override
	public void print(PrintStream stream) {
		// Prints a fixed description; the id is not printed.
		stream.println("Stop profiling");
	}

	@Override
	public void writeToStreamImpl(DataOutputStream ostream)
			throws IOException {
		// Wire layout: the 16-bit tag here is 0x0000, followed by the command id as an 8-byte
		// long.
		writeUint16(ostream, 0x0000);
		ostream.writeLong(getId());
	}
}
