/*
 * Maps a GcTraceSpec onto the memory commands that enable and disable GC statistics.
 */
package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.api.GcTraceSpec;
import com.sap.jvm.profiling.core.command.Command;

/**
 * Trace spec for garbage collection statistics. The exact setting of the spec is passed on to
 * the enable command.
 */
public class GcTraceSpecImpl extends ProfilingTraceSpecImpl
{

	private GcTraceSpec spec;

	public GcTraceSpecImpl(GcTraceSpec spec)
	{
		this.spec = spec;
	}

	@Override
	Command getEnableCommand()
	{
		return memCmdFactory.createEnableGcStatisticCommand(spec.isExact());
	}

	@Override
	Command getDisableCommand()
	{
		// Disabling needs no setting, so the spec plays no part here.
		return memCmdFactory.createDisableGcStatisticCommand();
	}
}
