/*
 * Asks the VM to disable network I/O tracing by building a disable command from a shared factory
 * and waiting for it; a null error message from the environment counts as success.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.net.command.NetworkCommandFactory;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;

/** Stops the collection of network I/O data. */
public final class StopNetworkTraceCommand extends ProfilingCommand {
	/**
	 * Static, so the factory is built once for the class rather than once per command object.
	 */
	private final static NetworkCommandFactory netCmdFactory = ProfilingFactory.createNetworkCommandFactory();

	@Override
	public String getOpcode() {
		return "stop net trace";
	}

	@Override
	public String getHelpText() {
		return "stops a network I/O trace inside a VM";
	}

	@Override
	public String getDetailedHelpText() {
		StringBuilder builder = new StringBuilder();
		builder.append("Usage: ").append(getOpcode()).append(" [<vm>]\n");

		builder.append("\nDefinitions:\n").append("  <vm>\t\tThe VM index when running in a cluster environment.\n");

		return builder.toString();
	}

	@Override
	protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		Command cmd = netCmdFactory.createDisableNetworkTraceCommand();
		// Blocks until the VM answers; any non-null text is the failure message, which becomes a
		// false result.
		String errorMessage = execEnv.executeAndWait(cmd);
		return errorMessage == null;
	}
}
