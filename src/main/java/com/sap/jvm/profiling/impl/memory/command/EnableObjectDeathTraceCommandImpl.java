/*
 * Describes a command that enables object death tracing and takes no parameters. Its serialized
 * form is only the 16-bit type tag followed by the 64-bit command id, and print writes one fixed
 * line.
 */
package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.memory.command.EnableObjectDeathTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * This class is used to transfer an EnableObjectDeathTraceCommand into a
 * corresponding data stream.
 * 
 */
public final class EnableObjectDeathTraceCommandImpl extends CommandImpl implements EnableObjectDeathTraceCommand {

	@Override
	public CommandType getType() {
		return CommandType.ENABLE_OBJECT_DEATH_TRACE;
	}

	@Override
	public void print(final PrintStream stream) {
		stream.println("Enable object death trace.");
	}


	@Override
	protected void writeToStreamImpl(final DataOutputStream stream) throws IOException {
		// No payload follows the id, unlike the GC statistic command, which appends its flag after
		// the id.
		writeUint16(stream, PROFILING_COMMAND_ENABLE_OBJECT_DEATH_TRACE_TAG); // type tag
		stream.writeLong(getId());
	}
}
