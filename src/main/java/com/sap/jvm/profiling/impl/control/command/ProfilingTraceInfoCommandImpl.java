/*
 * Command that requests profiling trace information. Apart from its id, it carries no arguments.
 */
package com.sap.jvm.profiling.impl.control.command;

import com.sap.jvm.profiling.control.command.ProfilingTraceInfoCommand;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * An implementation of {@link ProfilingTraceInfoCommand}.
 * 
 * @see ProfilingTraceInfoCommand
 */
public final class ProfilingTraceInfoCommandImpl extends CommandImpl
    implements
      ProfilingTraceInfoCommand
{
	@Override
	public CommandType getType()
	{
		return CommandType.PROFILING_TRACE_INFO;
	}

	@Override
	public void print(PrintStream stream)
	{
		// Prints a fixed text that does not depend on this command's state.
		stream.println("Get profiling trace information");
	}

	@Override
	public void writeToStreamImpl(DataOutputStream ostream) throws IOException
	{
		// Wire layout: a 16-bit tag 0x003F written through writeUint16, then the command id as an
		// 8-byte long. The reader on the other side depends on this order.
		writeUint16(ostream, 0x003F);
		ostream.writeLong(getId());
	}
}
