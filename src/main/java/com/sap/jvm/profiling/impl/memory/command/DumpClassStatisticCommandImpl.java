/*
 * Holds a name and a force-GC flag for a class-statistic dump command. print shows both values,
 * and writeToStreamImpl serializes the command code, the id, the name and the flag in that order.
 */
package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.memory.command.DumpClassStatisticCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class DumpClassStatisticCommandImpl extends CommandImpl
		implements DumpClassStatisticCommand {
	private final String name;
	private final boolean forceGc;
	
	public DumpClassStatisticCommandImpl(String name, boolean forceGc) {
		this.name = name;
		this.forceGc = forceGc;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("Dump Class Statistic");
		stream.println("Class statistic dump: name=" + name + " Force GC:" + forceGc);
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		// The code and id lead the message, and name and flag follow without tags, so this write
		// order defines the format.
		writeUint16(stream, PROFILING_COMMAND_DUMP_CLASS_STAT_TAG);
		stream.writeLong(getId());
		// writeUTF stores modified UTF-8 behind a two-byte length. A null name throws, and an
		// encoding longer than 65535 bytes fails with UTFDataFormatException.
		stream.writeUTF(name);
		// writeBoolean writes a single byte, 1 for true and 0 for false.
		stream.writeBoolean(forceGc);
	}

	@Override
	public CommandType getType() {
		return CommandType.DUMP_CLASS_STATISTIC;
	}
	
}
