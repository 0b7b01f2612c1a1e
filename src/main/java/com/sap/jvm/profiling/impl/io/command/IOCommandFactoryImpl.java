/*
 * Builds the enable and disable I/O trace commands; the enable command takes only the thread
 * filter from the given configuration.
 */
package com.sap.jvm.profiling.impl.io.command;

import com.sap.jvm.profiling.impl.core.command.CommandFactoryImpl;
import com.sap.jvm.profiling.io.command.IOCommandFactory;
import com.sap.jvm.profiling.io.command.IOTraceConfiguration;

public final class IOCommandFactoryImpl extends CommandFactoryImpl implements IOCommandFactory
{
	@Override
	public EnableIOTraceCommandImpl createEnableIOTraceCommand(IOTraceConfiguration config)
	{
		// config must not be null, because its thread filter is read here.
		return new EnableIOTraceCommandImpl(config.getThreadFilter());
	}

	@Override
	public DisableIOTraceCommandImpl createDisableIOTraceCommand()
	{
		return new DisableIOTraceCommandImpl();
	}
}
