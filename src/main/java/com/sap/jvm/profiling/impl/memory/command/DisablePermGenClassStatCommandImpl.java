/*
 * Command that asks to turn perm gen class statistics off. It reports its CommandType, prints a
 * one-line label, and serializes as a 16-bit tag followed by its command id.
 */
package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.memory.command.DisablePermGenClassStatCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class DisablePermGenClassStatCommandImpl extends CommandImpl
		implements DisablePermGenClassStatCommand {

	@Override
	public CommandType getType() {
		return CommandType.DISABLE_PERM_GEN_CLASS_STAT_TRACE;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("Disable perm gen class statistic");
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		// The tag goes first so the reader knows which command follows, and then getId is written
		// as an 8-byte big-endian long.
		writeUint16(stream, PROFILING_COMMAND_DISABLE_PERM_GEN_CLASS_STAT_TAG);
		stream.writeLong(getId());
	}
	
}
