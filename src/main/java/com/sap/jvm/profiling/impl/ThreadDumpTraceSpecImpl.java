/*
 * Turns a thread dump request into profiling server commands. Enabling copies the spec's count,
 * period and delay into a configuration, and disabling needs no settings.
 */
package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.api.ThreadDumpTraceSpec;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;

/**
 * Implementation of {@link ProfilingTraceSpec} for thread dump profiling. <br>
 * <br>
 * 
 */

public class ThreadDumpTraceSpecImpl extends ProfilingTraceSpecImpl
{

	private ThreadDumpTraceSpec	spec;

	public ThreadDumpTraceSpecImpl(ThreadDumpTraceSpec spec)
	{
		this.spec = spec;
	}

	@Override
	Command getEnableCommand()
	{
		// The three spec values are passed by position, so the order number, period, delay must
		// match the constructor's parameter order.
		ThreadDumpConfiguration configuration = new ThreadDumpConfiguration(spec.getNumber(), spec.getPeriod(),
				spec.getDelay());
		return threadCmdFactory.createEnableThreadDumpsCommand(configuration);
	}

	@Override
	Command getDisableCommand()
	{
		return threadCmdFactory.createDisableThreadDumpsCommand();
	}
}
