/*
 * Maps an I/O trace request onto the commands that enable and disable I/O tracing.
 */
package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.api.IOTraceSpec;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.io.command.IOTraceConfiguration;

/**
 * Trace spec for I/O tracing. The spec has no settings; the annotation filters become the thread
 * filter.
 */
public class IOTraceSpecImpl extends ProfilingTraceSpecImpl
{

	public IOTraceSpecImpl(IOTraceSpec spec)
	{
	}

	@Override
	Command getEnableCommand()
	{
		// A new configuration per call, so each enable carries the thread filter as it is at that
		// moment.
		IOTraceConfiguration config = new IOTraceConfiguration();
		config.setThreadFilter(createThreadFilter());
		return ioCmdFactory.createEnableIOTraceCommand(config);
	}

	@Override
	Command getDisableCommand()
	{
		return ioCmdFactory.createDisableIOTraceCommand();
	}
}
