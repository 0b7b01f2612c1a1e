/*
 * Builds the command that requests a garbage collection, with one flag asking for maximal
 * compaction. It serializes as tag, id, then the flag, and prints the flag value in its
 * description.
 */
package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.memory.command.ForceGcCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class ForceGcCommandImpl extends CommandImpl implements ForceGcCommand
{
	private final boolean maxCompaction;
	
	public ForceGcCommandImpl(boolean maxCompaction)
	{
		this.maxCompaction = maxCompaction;
	}
	
	@Override
	public void print(PrintStream stream)
	{
		stream.println("Force GC (max compaction="+maxCompaction+")");
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException
	{
		writeUint16(stream, PROFILING_COMMAND_FORCE_GC_TAG);
		stream.writeLong(getId());
		// The flag is the last field of the payload and takes one byte.
		stream.writeBoolean(maxCompaction);
	}

	@Override
	public CommandType getType()
	{
		return CommandType.FORCE_GC;
	}

}
