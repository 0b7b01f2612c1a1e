/*
 * Command that forwards to the jvmprof profiling control. Apart from its id, it carries no data.
 */
package com.sap.jvm.profiling.impl.control.command;

import com.sap.jvm.profiling.control.command.JvmProfForwardCommand;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * An implementation of {@link JvmProfForwardCommand}.
 * 
 * @see JvmProfForwardCommand
 */
public final class JvmProfForwardCommandImpl extends CommandImpl implements JvmProfForwardCommand
{
	@Override
	public CommandType getType()
	{
		return CommandType.FORWARD_JVMPROF;
	}

	@Override
	public void print(PrintStream stream)
	{
		// Prints a fixed description only; the id is not included.
		stream.println("Forward to the jvmprof profiling control");
	}

	@Override
	public void writeToStreamImpl(DataOutputStream ostream) throws IOException
	{
		// Wire layout: a 16-bit tag 0x003D written through writeUint16, followed by the command id
		// as an 8-byte long.
		writeUint16(ostream, 0x003D);
		ostream.writeLong(getId());
	}
}
