/*
 * Builds the profiling server commands that start and stop synchronization tracing, using the
 * command factory and thread filter helper inherited from the base trace spec class.
 */
package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.api.SynchronizationTraceSpec;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.sync.command.SynchronizationTraceConfiguration;

/**
 * Implementation of {@link ProfilingTraceSpec} for synchronization profiling. <br>
 * 
 * 
 */
public class SynchronizationTraceSpecImpl extends ProfilingTraceSpecImpl {
	private SynchronizationTraceSpec spec;

	public SynchronizationTraceSpecImpl(SynchronizationTraceSpec spec) {
		this.spec = spec;
	}

	@Override
	Command getEnableCommand() {
		SynchronizationTraceConfiguration config = new SynchronizationTraceConfiguration();
		config.setThreadFilter(createThreadFilter());
		// Wait/notify tracing is always switched off here. The thread filter is the only setting
		// this configuration takes from elsewhere.
		config.setWaitNotifyEnabled(false);
		return syncCmdFactory.createEnableSynchronizationTraceCommand(config);
	}

	@Override
	Command getDisableCommand() {
		return syncCmdFactory.createDisableSynchronizationTraceCommand();
	}
}
