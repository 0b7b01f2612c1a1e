/*
 * Describes a command that enables GC statistics and carries one boolean flag. writeToStreamImpl
 * serializes it as the type tag, the command id and that flag. print names the command but leaves
 * the flag out.
 */
package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.memory.command.EnableGcStatisticCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * This class is used to transfer an EnableGcStatisticCommand into a
 * corresponding data stream.
 * 
 */
public class EnableGcStatisticCommandImpl extends CommandImpl implements EnableGcStatisticCommand {

	private final boolean isExact;

	public EnableGcStatisticCommandImpl(final boolean exact) {
		super();
		this.isExact = exact;
	}

	@Override
	public CommandType getType() {
		return CommandType.ENABLE_GC_STATISTIC_TRACE;
	}

	@Override
	public void print(final PrintStream stream) {
		stream.println("Enable GC statistic");
	}


	@Override
	protected void writeToStreamImpl(final DataOutputStream stream) throws IOException {
		// The write order is the wire layout: a 16-bit tag, then a 64-bit id, then one boolean
		// byte, so reordering these calls changes what gets sent.
		writeUint16(stream, PROFILING_COMMAND_ENABLE_GC_STATISTIC_TRACE_TAG); // type tag
		stream.writeLong(this.getId());
		stream.writeBoolean(this.isExact);
	}

}
