/*
 * Command that asks the profiled VM to stop synchronization tracing; it carries no settings, so it
 * prints a fixed line and encodes as just a tag and an id.
 */
package com.sap.jvm.profiling.impl.sync.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.sync.command.DisableSynchronizationTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the disable synchronization command.
 *
 */
public final class DisableSynchronizationTraceCommandImpl extends CommandImpl implements DisableSynchronizationTraceCommand {

	@Override
	public CommandType getType() {
		return CommandType.DISABLE_SYNCHRONIZATION_TRACE;
	}
	
	@Override
	public void print(PrintStream stream) {
		stream.println("Disable synchronization trace");
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		// The tag is narrowed to char so writeUint16 emits it as an unsigned 16-bit value ahead of
		// the 64-bit id.
		writeUint16(stream, (char)PROFILING_COMMAND_DISABLE_SYNCHRONIZATION_TRACE_TAG);
		stream.writeLong(getId());
	}

}
