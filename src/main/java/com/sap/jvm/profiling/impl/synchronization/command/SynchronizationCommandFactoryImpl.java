/*
 * Factory that builds the four synchronization trace commands and returns them through their
 * interfaces. The two enable commands have package-private constructors, so outside this package
 * these methods are the way to obtain them; every call builds a new command object.
 */
package com.sap.jvm.profiling.impl.synchronization.command;

import com.sap.jvm.profiling.impl.core.command.CommandFactoryImpl;
import com.sap.jvm.profiling.synchronization.command.DisableMonitorSlowEnterTraceCommand;
import com.sap.jvm.profiling.synchronization.command.DisableSynchronizationTraceCommand;
import com.sap.jvm.profiling.synchronization.command.EnableMonitorSlowEnterTraceCommand;
import com.sap.jvm.profiling.synchronization.command.EnableSynchronizationTraceCommand;
import com.sap.jvm.profiling.synchronization.command.SynchronizationCommandFactory;
import com.sap.jvm.profiling.synchronization.command.SynchronizationTraceConfiguration;

public final class SynchronizationCommandFactoryImpl extends CommandFactoryImpl implements SynchronizationCommandFactory {

	/**
	 * Creates a new {@code EnableSynchronizationTraceCommandImpl} object.
	 * 
	 * @param configuration sync trace configuration object
	 * @return command object
	 */
	public EnableSynchronizationTraceCommand createEnableSynchronizationTraceCommand(SynchronizationTraceConfiguration configuration) {
		// Both settings are read once, here; a null configuration throws NullPointerException, and
		// the filter object is kept by reference while the wait/notify flag is copied.
		return new EnableSynchronizationTraceCommandImpl(configuration.getThreadFilter(), configuration.isWaitNotifyEnabled());
	}

	public DisableSynchronizationTraceCommand createDisableSynchronizationTraceCommand() {
		return new DisableSynchronizationTraceCommandImpl();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public EnableMonitorSlowEnterTraceCommand createEnableMonitorSlowEneterTraceCommand(boolean includeStackTrace) {
		// The flag is passed straight through and held unchanged by the command.
		return new EnableMonitorSlowEnterTraceCommandImpl(includeStackTrace);
	}

	/**
	 * {@inheritDoc}
	 */
	public DisableMonitorSlowEnterTraceCommand createDisableMonitorSlowEneterTraceCommand() {
		return new DisableMonitorSlowEnterTraceCommandImpl();
	}
}
