package com.sap.jvm.profiling.impl.control.command;

import com.sap.jvm.profiling.control.command.PauseTracingCommand;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Takes no arguments; only its code and id are sent.
 */
public class PauseTracingCommandImpl extends CommandImpl implements
		PauseTracingCommand {
	public CommandType getType() {
		return CommandType.PAUSE_TRACING;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("Pause");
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
		// Code 12 is written in decimal, unlike the hex codes of some sibling commands. The id
		// follows as 8 bytes.
		writeUint16(ostream, PROFILING_COMMAND_PAUSE_TRACING_TAG);
		ostream.writeLong(getId());
	}

}
