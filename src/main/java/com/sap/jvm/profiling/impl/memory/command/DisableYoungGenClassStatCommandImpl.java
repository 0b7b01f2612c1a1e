/*
 * Command that asks to turn young gen class statistics off. It reports its CommandType, prints a
 * one-line label, and serializes as a 16-bit tag followed by its command id.
 */
package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.memory.command.DisableYoungGenClassStatCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class DisableYoungGenClassStatCommandImpl extends CommandImpl
		implements DisableYoungGenClassStatCommand {

	@Override
	public CommandType getType() {
		return CommandType.DISABLE_YOUNG_GEN_CLASS_STAT_TRACE;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("Disable young gen class statistic");
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		// The tag goes first so the reader knows which command follows, and then getId is written
		// as an 8-byte big-endian long.
		writeUint16(stream, PROFILING_COMMAND_DISABLE_YOUNG_GEN_CLASS_STAT_TAG);
		stream.writeLong(getId());
	}
	
}
