/*
 * Enables synchronization tracing in a target VM, optionally restricted by a thread filter built
 * from the arguments. The filter goes into a fresh configuration with wait/notify tracing switched
 * off, and the factory turns that into a command. The result is true only when the VM reports no
 * error.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.sync.command.SynchronizationCommandFactory;
import com.sap.jvm.profiling.sync.command.SynchronizationTraceConfiguration;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;
import com.sap.jvm.profiling.tools.jvmprof.JvmProf;

import java.io.IOException;

public final class StartSynchronizationTraceCommand extends ProfilingCommand {

	/**
	 * Shared by all executions; created when the class loads.
	 */
	private final static SynchronizationCommandFactory syncCmdFactory = ProfilingFactory.createSynchronizationCommandFactory();
				
	@Override
	public String getOpcode() {
		return "start synchronization trace";
	}

	@Override
	public String getHelpText() {
		return "starts the synchronization trace inside a VM";
	}

	@Override
	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();
		
		builder.append("Usage: ").append(getOpcode()).append(" [<vm>] ").
			append("[<user|session|request|application>=<pattern>]*").append("\n");
		
		builder.append("\nDefinitions:\n")
			.append("  <vm>\t\t\tThe VM index when running in a cluster environment.\n")
			.append(ParameterDescriptions.getThreadFilterDescription(0));
		
		return builder.toString();
	}
	
	@Override
	protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		final ThreadFilter filter = createThreadFilter(args);
		
		// With debug on, the parsed filter is echoed to the log writer before anything is sent,
		// which shows how the arguments were read.
		if (JvmProf.DEBUG) {
			StringBuilder builder = new StringBuilder();
			builder.append("JvmProf: Created Options ");
			builder.append(" threadFilter=").append(filter);
			JvmProf.getLogWriter().println(builder.toString());
		}
		
		final SynchronizationTraceConfiguration config = new SynchronizationTraceConfiguration();
		config.setThreadFilter(filter);
		// Wait/notify tracing is always disabled here; no argument can turn it on.
		config.setWaitNotifyEnabled(false);
		final Command cmd = syncCmdFactory.createEnableSynchronizationTraceCommand(config);
		
		final String errorMessage = execEnv.executeAndWait(cmd);
		
		return (errorMessage == null);
	}
}
