/*
 * Enables I/O tracing in the VM for the threads matched by a filter built from the arguments. The
 * filter goes into an IOTraceConfiguration, the configuration into one enable command from the I/O
 * command factory, and that command through executeAndWait. The result is true when no error
 * message comes back and false otherwise.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.io.command.IOCommandFactory;
import com.sap.jvm.profiling.io.command.IOTraceConfiguration;
import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;
import com.sap.jvm.tools.profiling.jvmprof.controller.JvmProfController;

import java.io.IOException;

/**
 * This command enables the I/O trace for profiling.
 */
public final class StartIOTraceCommand extends ProfilingCommand {
	
	/**
	 * Created once when the class loads and shared by every instance.
	 */
	private static final IOCommandFactory ioCmdFactory = ProfilingFactory.createIOCommandFactory();
	
	public String getOpcode() {
		return "start I/O trace";
	}

    public String getHelpText() {
        return "starts the I/O trace inside a VM";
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
		// Built by the inherited helper; the help text lists the user, session, request and
		// application pattern keys it reads.
		final ThreadFilter filter= this.createThreadFilter(args);
		
		// print the options for debugging
		if (JvmProfController.DEBUG) {
			// Written only when the controller's DEBUG flag is set, and has no effect on the
			// command that is sent.
			final StringBuilder builder = new StringBuilder("JvmProfController: Created Options ");
			builder.append(" threadFilter=").append(filter);
			JvmProfController.getLogWriter().println(builder.toString());
		}

		final IOTraceConfiguration config = new IOTraceConfiguration();
		config.setThreadFilter(filter);

		final Command cmd = ioCmdFactory.createEnableIOTraceCommand(config);
		// Blocks until the VM answers; a non-null message means the trace was not enabled, and it
		// is turned into false without being shown.
		final String errorMessage = execEnv.executeAndWait(cmd);
		if (errorMessage != null) {
			return false;
		}
		
		return true;
	}
	
}
