/*
 * Builds the memory command that dumps a class statistic from a DumpClassStatisticOperationSpec.
 */
package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.api.DumpClassStatisticOperationSpec;
import com.sap.jvm.profiling.core.command.Command;

/**
 * Operation that dumps a class statistic under the name of the spec, forcing a GC first if the
 * spec asks for it. The spec is read when the command is built.
 */
public class DumpClassStatisticOperationSpecImpl extends ProfilingOperationSpecImpl
{

	private DumpClassStatisticOperationSpec spec;

	public DumpClassStatisticOperationSpecImpl(DumpClassStatisticOperationSpec spec)
	{
		this.spec = spec;
	}

	@Override
	Command getCommand()
	{
		// The name and the force-GC flag are read at this call, so changes to the spec before it
		// take effect.
		return memCmdFactory.createDumpClassStatisticCommand(spec.getName(), spec.willForceAGC());
	}
}
