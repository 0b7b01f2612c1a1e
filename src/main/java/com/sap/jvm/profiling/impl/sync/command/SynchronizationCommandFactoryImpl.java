/*
 * Builds the four synchronization trace commands, mapping the public factory interface onto the
 * concrete command classes of this package. The two enable commands have package-private
 * constructors, so callers outside the package get them from here.
 */
package com.sap.jvm.profiling.impl.sync.command;

import com.sap.jvm.profiling.impl.core.command.CommandFactoryImpl;
import com.sap.jvm.profiling.sync.command.DisableMonitorSlowEnterTraceCommand;
import com.sap.jvm.profiling.sync.command.DisableSynchronizationTraceCommand;
import com.sap.jvm.profiling.sync.command.EnableMonitorSlowEnterTraceCommand;
import com.sap.jvm.profiling.sync.command.EnableSynchronizationTraceCommand;
import com.sap.jvm.profiling.sync.command.SynchronizationCommandFactory;
import com.sap.jvm.profiling.sync.command.SynchronizationTraceConfiguration;

/**
 * Implementation of the synchronization command factory.
 *
 */
public final class SynchronizationCommandFactoryImpl extends CommandFactoryImpl implements SynchronizationCommandFactory {

	@Override
	public EnableSynchronizationTraceCommand createEnableSynchronizationTraceCommand(final SynchronizationTraceConfiguration configuration) {
		// The configuration is read once, here: its thread filter and wait/notify flag are handed
		// to the command, and a null configuration fails with NullPointerException.
		return new EnableSynchronizationTraceCommandImpl(configuration.getThreadFilter(), configuration.isWaitNotifyEnabled());
	}

	@Override
	public DisableSynchronizationTraceCommand createDisableSynchronizationTraceCommand() {
		// Each call returns a new command object; none are cached or shared.
		return new DisableSynchronizationTraceCommandImpl();
	}

	@Override
	public EnableMonitorSlowEnterTraceCommand createEnableMonitorSlowEneterTraceCommand(final boolean includeStackTrace) {
		return new EnableMonitorSlowEnterTraceCommandImpl(includeStackTrace);
	}

	@Override
	public DisableMonitorSlowEnterTraceCommand createDisableMonitorSlowEneterTraceCommand() {
		return new DisableMonitorSlowEnterTraceCommandImpl();
	}
}
