package com.sap.jvm.profiling.impl.control.command;

import com.sap.jvm.profiling.control.command.ResumeTracingCommand;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Takes no arguments; only its code and id are sent.
 */
public class ResumeTracingCommandImpl extends CommandImpl implements
		ResumeTracingCommand {
	public CommandType getType() {
		return CommandType.RESUME_TRACING;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("Resume");
	}

	/**
	 * Writes internal data to stream.
	 * 
	 * @param ostream
	 *            stream to write data to
	 * @throws IOException
	 *             if any error occurs
	 */

	@Override
	public void writeToStreamImpl(DataOutputStream ostream)
			throws IOException {
		// Code 13 is written in decimal. The id follows as 8 big-endian bytes.
		writeUint16(ostream, PROFILING_COMMAND_RESUME_TRACING_TAG);
		ostream.writeLong(getId());
	}

}
