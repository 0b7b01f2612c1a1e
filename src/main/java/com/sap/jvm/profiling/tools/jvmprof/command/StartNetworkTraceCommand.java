/*
 * Implements the jvmprof command that starts network I/O tracing in a target VM. executeInternal
 * reads resolve_all_hosts, which is true unless given. It also builds a ThreadFilter from the
 * thread pattern arguments through the inherited createThreadFilter. Both values are stored in a
 * NetworkTraceConfiguration, and the command produced by the shared NetworkCommandFactory is then
 * executed. Success means a null error message.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.net.command.NetworkCommandFactory;
import com.sap.jvm.profiling.net.command.NetworkTraceConfiguration;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;
import com.sap.jvm.profiling.tools.jvmprof.JvmProf;

import java.io.IOException;

public final class StartNetworkTraceCommand extends ProfilingCommand {

	private static final NetworkCommandFactory netCmdFactory = ProfilingFactory.createNetworkCommandFactory();

	@Override
	public String getOpcode() {
		return "start net trace";
	}

	@Override
	public String getHelpText() {
		return "starts the network I/O trace inside a VM";
	}

	@Override
	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();
		builder.append("Usage: ").append(getOpcode()).append(" [<resolve_all_hosts=true|false>] ").append(" [<vm>] ")
				.append("[<user|session|request|application>=<pattern>]*").append("\n");
		builder.append("\nDefinitions:\n").append("  <vm>\t\t\tThe VM index when running in a cluster environment.\n")
				.append("  <resolve_all_hosts>\tIf true all reverse DNS lookups are performed for all initial connections.\n")
				.append("\t\t\tDefault is true.\n").append(ParameterDescriptions.getThreadFilterDescription(0));
		return builder.toString();
	}

	@Override
	protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) throws InvalidVmException,
			IOException {
		// Only resolve_all_hosts is read by key here; createThreadFilter picks up the thread
		// pattern keys separately, so both can appear on one command line.
		boolean resolveAllHosts = Argument.getBooleanValue(args, "resolve_all_hosts", true);
		final ThreadFilter filter = createThreadFilter(args);

		// Debug output shows the settings as parsed, before they go into the configuration.
		if (JvmProf.DEBUG) {
			final StringBuilder builder = new StringBuilder("JvmProf: Created Options ");
			builder.append(" resolve_all_hosts=").append(resolveAllHosts);
			builder.append(" threadFilter=").append(filter);
			JvmProf.getLogWriter().println(builder.toString());
		}

		final NetworkTraceConfiguration config = new NetworkTraceConfiguration();
		config.setThreadFilter(filter);
		config.setResolveAllHosts(resolveAllHosts);

		final Command cmd = netCmdFactory.createEnableNetworkTraceCommand(config);

		// Any error text from the VM side makes this return false.
		final String errorMessage = execEnv.executeAndWait(cmd);
		return errorMessage == null;
	}
}
