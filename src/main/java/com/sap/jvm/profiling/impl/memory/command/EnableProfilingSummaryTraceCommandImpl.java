/*
 * Builds the command that switches on the profiling summary trace. Its payload is the tag, the
 * command id and two flags read from the configuration, while print writes only a fixed heading
 * and leaves the flags out.
 */
package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.summary.command.EnableProfilingSummaryTraceCommand;
import com.sap.jvm.profiling.summary.command.ProfilingSummaryConfiguration;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class EnableProfilingSummaryTraceCommandImpl extends CommandImpl implements EnableProfilingSummaryTraceCommand
{
	private final ProfilingSummaryConfiguration configuration;

	/**
	 * The configuration is only stored here and read in writeToStreamImpl, so a null one fails
	 * with NullPointerException at write time, not at construction.
	 */
	public EnableProfilingSummaryTraceCommandImpl(ProfilingSummaryConfiguration configuration)
	{
		this.configuration = configuration;
	}

	@Override
	public CommandType getType()
	{
		return CommandType.ENABLE_PROFILING_SUMMARY_TRACE;
	}

	@Override
	public void print(PrintStream stream)
	{
		stream.println("Enable profiling summary trace");
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException
	{
		writeUint16(stream, PROFILING_COMMAND_ENABLE_PROFILING_SUMMARY_TRACE_TAG);
		stream.writeLong(getId());
		// The live-objects flag is written before the dead-objects flag, one byte each, and this
		// order is the wire layout.
		stream.writeBoolean(configuration.isClassStatisticForLiveObjectsEnabled());
		stream.writeBoolean(configuration.isClassStatisticForDeadObjectsEnabled());
	}
}
