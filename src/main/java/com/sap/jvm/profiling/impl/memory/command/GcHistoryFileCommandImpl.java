/*
 * Builds the command that dumps the GC history file content under a given name. Its payload is the
 * tag, the id and the name, and print writes the name on one line.
 */
package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.memory.command.GcHistoryFileCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class GcHistoryFileCommandImpl extends CommandImpl implements GcHistoryFileCommand
{
	private final String name;
	
	public GcHistoryFileCommandImpl(String name)
	{
		this.name = name;
	}

	
	@Override
	public CommandType getType()
	{
		return CommandType.GC_HISTORY_FILE_DUMP;
	}


	@Override
	public void print(PrintStream stream)
	{
		stream.print("GC History file content dump: name="+name);
		stream.println();
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException
	{
		writeUint16(stream, PROFILING_COMMAND_DUMP_GC_HISTORY_FILE_TAG);
		stream.writeLong(getId());
		// writeUTF throws NullPointerException for a null name and UTFDataFormatException if the
		// encoded name is longer than 65535 bytes, after the tag and id are already written.
		stream.writeUTF(name);		
	}
}
