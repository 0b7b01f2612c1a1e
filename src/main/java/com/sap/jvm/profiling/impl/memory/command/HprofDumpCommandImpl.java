/*
 * Builds the command for an hprof dump with a target name and three switches: include addons,
 * ensure ids for all objects, and force a GC. print lists all four values on one line, and the
 * stream payload holds them after the tag and id in the same order as the constructor.
 */
package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.memory.command.HprofDumpCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class HprofDumpCommandImpl extends CommandImpl implements HprofDumpCommand
{
	private final String         name;
	private final boolean        includeAddons;
	private final boolean        ensureIdsForAllObjects;
	private final boolean        forceGc;

	public HprofDumpCommandImpl(String name, boolean includeAddons, boolean ensureIdsForAllObjects, boolean forceGc)
	{
		this.name = name;
		this.includeAddons = includeAddons;
		this.ensureIdsForAllObjects = ensureIdsForAllObjects;
		this.forceGc = forceGc;
	}

	@Override
	public CommandType getType()
	{
		return CommandType.HPROF_DUMP;
	}

	@Override
	public void print(PrintStream stream)
	{
		stream.print("Hprof dump: name=" + name);
		stream.print(", includeAddons=" + includeAddons);
		stream.print(", ensureIdsForAllObjects="+ensureIdsForAllObjects);
		stream.print(", forceGc="+forceGc);
		stream.println();
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException
	{
		writeUint16(stream, PROFILING_COMMAND_HPROF_DUMP_TAG);
		stream.writeLong(getId());
		// Written with writeUTF, so a null name throws NullPointerException and one whose encoding
		// exceeds 65535 bytes throws UTFDataFormatException.
		stream.writeUTF(name);
		// The three flags follow as one byte each. Their order here is the wire layout and matches
		// the order that print uses.
		stream.writeBoolean(includeAddons);
		stream.writeBoolean(ensureIdsForAllObjects);
		stream.writeBoolean(forceGc);
	}
}
