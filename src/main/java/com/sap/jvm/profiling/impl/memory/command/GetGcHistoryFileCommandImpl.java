/*
 * Builds a command reporting the GC_HISTORY_FILE_DUMP type for a named file. It encodes the dump
 * tag, the command id and the name, and prints the name with a fixed prefix.
 */
package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.memory.command.GetGcHistoryFileCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class GetGcHistoryFileCommandImpl extends CommandImpl implements GetGcHistoryFileCommand
{
	private final String name;
	
	public GetGcHistoryFileCommandImpl(String name)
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
		// A null name makes writeUTF throw NullPointerException, and an encoding over 65535 bytes
		// makes it throw UTFDataFormatException, in both cases after the tag and id are already
		// written.
		stream.writeUTF(name);		
	}
}
