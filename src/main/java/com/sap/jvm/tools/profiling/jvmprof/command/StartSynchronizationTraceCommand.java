/*
 * Enables synchronization tracing in the VM for the threads matched by a filter built from the
 * arguments. The filter goes into a SynchronizationTraceConfiguration, the configuration into one
 * enable command from the synchronization factory, and that command through executeAndWait. The
 * command reports success when no error message comes back.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.sync.command.SynchronizationCommandFactory;
import com.sap.jvm.profiling.sync.command.SynchronizationTraceConfiguration;
import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;
import com.sap.jvm.tools.profiling.jvmprof.controller.JvmProfController;

import java.io.IOException;

/**
 * This command enables the synchronization trace for profiling.
 */
public final class StartSynchronizationTraceCommand extends ProfilingCommand {
	
	/**
	 * Created once when the class loads and shared by every instance.
	 */
	private static final SynchronizationCommandFactory syncCmdFactory = ProfilingFactory.createSynchronizationCommandFactory();
	
	public String getOpcode() {
		return "start synchronization trace";
	}

    public String getHelpText() {
        return "starts the synchronization trace inside a VM";
    }

	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();
		
		builder.append("Usage: ").append(this.getOpcode()).append(" [<vm>] ");
		builder.append("[<user|session|request|application>=<pattern>]*").append("\n");
		
		builder.append("\nDefinitions:\n");
		builder.append("  <vm>\t\t\tThe VM index when running in a cluster environment.\n");
		builder.append(ParameterDescriptions.getThreadFilterDescription(0));
		return builder.toString();
	}

	@Override
	protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		// Built by the inherited helper from the user, session, request and application pattern
		// arguments listed in the help text.
		final ThreadFilter filter= this.createThreadFilter(args);
		
		// print the options for debugging
		if (JvmProfController.DEBUG) {
			// Printed only when the controller's DEBUG flag is set; it does not change the
			// configuration or the command.
			final StringBuilder builder = new StringBuilder("JvmProfController: Created Options ");
			builder.append(" threadFilter=").append(filter);
			JvmProfController.getLogWriter().println(builder.toString());
		}

		final SynchronizationTraceConfiguration config = new SynchronizationTraceConfiguration();
		config.setThreadFilter(filter);
		
		// wait/notify tracing is always disabled
		config.setWaitNotifyEnabled(false);
		
		final Command cmd = syncCmdFactory.createEnableSynchronizationTraceCommand(config);
		// Blocks until the VM answers; a non-null message becomes false and is not shown.
		final String errorMessage = execEnv.executeAndWait(cmd);
		if (errorMessage != null) {
			return false;
		}
		
		return true;
	}
}
