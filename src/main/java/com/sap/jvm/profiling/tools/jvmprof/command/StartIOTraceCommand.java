/*
 * Implements the jvmprof command that starts I/O tracing in a target VM, optionally limited to
 * certain threads. executeInternal builds a ThreadFilter from the user/session/request/application
 * pattern arguments via the inherited createThreadFilter. It wraps the filter in an
 * IOTraceConfiguration and sends the resulting enable command through the ExecutionEnvironment. A
 * null error message means success.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.io.command.IOCommandFactory;
import com.sap.jvm.profiling.io.command.IOTraceConfiguration;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;
import com.sap.jvm.profiling.tools.jvmprof.JvmProf;

import java.io.IOException;

public final class StartIOTraceCommand extends ProfilingCommand {

	private static final IOCommandFactory ioCmdFactory = ProfilingFactory.createIOCommandFactory();

	@Override
	public String getOpcode() {
		return "start I/O trace";
	}

	@Override
	public String getHelpText() {
		return "starts the I/O trace inside a VM";
	}

	@Override
	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();
		builder.append("Usage: ").append(getOpcode()).append(" [<vm>] ")
				.append("[<user|session|request|application>=<pattern>]*").append("\n");
		builder.append("\nDefinitions:\n").append("  <vm>\t\t\tThe VM index when running in a cluster environment.\n")
				.append(ParameterDescriptions.getThreadFilterDescription(0));
		return builder.toString();
	}

	@Override
	protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) throws InvalidVmException,
			IOException {
		// The thread filter is the only setting this trace takes; in debug mode it is printed
		// through its toString.
		final ThreadFilter filter = createThreadFilter(args);

		if (JvmProf.DEBUG) {
			final StringBuilder builder = new StringBuilder("JvmProf: Created Options ");
			builder.append(" threadFilter=").append(filter);
			JvmProf.getLogWriter().println(builder.toString());
		}

		final IOTraceConfiguration config = new IOTraceConfiguration();
		config.setThreadFilter(filter);

		final Command cmd = ioCmdFactory.createEnableIOTraceCommand(config);

		// The caller sees false whenever the VM side reports any error text.
		final String errorMessage = execEnv.executeAndWait(cmd);
		return errorMessage == null;
	}
}
