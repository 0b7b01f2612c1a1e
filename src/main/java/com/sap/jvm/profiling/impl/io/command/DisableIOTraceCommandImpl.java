/*
 * Represents the command that turns I/O tracing off: it reports its type, prints a one-line
 * description, and serializes itself as a 16-bit tag followed by the command id.
 */
package com.sap.jvm.profiling.impl.io.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.io.command.DisableIOTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class DisableIOTraceCommandImpl extends CommandImpl implements DisableIOTraceCommand
{
	@Override
	public CommandType getType()
	{
		return CommandType.DISABLE_IO_TRACE;
	}

	@Override
	public void print(PrintStream out_)
	{
		out_.println("Disable I/O trace");
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream out_) throws IOException
	{
		// The wire layout is the tag and then the 64-bit id, with no further payload.
		writeUint16(out_, PROFILING_COMMAND_DISABLE_IO_TRACE_TAG);
        out_.writeLong(getId());
	}
}
