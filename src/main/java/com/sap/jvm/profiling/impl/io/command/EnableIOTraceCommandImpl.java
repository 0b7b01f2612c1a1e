/*
 * Represents the command that turns I/O tracing on, optionally limited by a thread filter that the
 * factory passes in. The filter is shown when the command is printed and is serialized after the
 * tag and id.
 */
package com.sap.jvm.profiling.impl.io.command;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.io.command.EnableIOTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class EnableIOTraceCommandImpl extends CommandImpl implements EnableIOTraceCommand
{
	private final ThreadFilter	threadFilter;

	/**
	 * Package-private, so instances are built by the factory in this package; a null filter is
	 * printed as "**".
	 */
	EnableIOTraceCommandImpl(ThreadFilter threadFilter)
	{
		this.threadFilter = threadFilter;
	}

	@Override
	public void print(PrintStream out)
	{
		out.print("Enable I/O trace (threadFilter: ");
		out.print(threadFilter == null ? "**" : threadFilter.asString());
		out.println(')');
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream out) throws IOException
	{
		writeUint16(out, PROFILING_COMMAND_ENABLE_IO_TRACE_TAG);
        out.writeLong(getId());
		// The filter is written last, after the tag and id written above.
		writeNewThreadFilter(out, threadFilter);
	}

	@Override
	public CommandType getType()
	{
		return CommandType.ENABLE_IO_TRACE;
	}
}
