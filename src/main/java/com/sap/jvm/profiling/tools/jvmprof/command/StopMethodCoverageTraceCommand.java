/*
 * Stops method coverage tracing in a target VM by sending the disable command from the method
 * command factory; arguments are ignored. Success means the VM returned no error message. The
 * remaining methods only provide the command name and help text.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.method.command.MethodCommandFactory;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;

public final class StopMethodCoverageTraceCommand extends ProfilingCommand {
	
	/**
	 * Created once at class load and shared by all executions of this command.
	 */
	private final static MethodCommandFactory methodCmdFactory = ProfilingFactory.createMethodCommandFactory();
	
	@Override
	public String getOpcode() {
		return "stop method coverage trace";
	}

	@Override
	public String getHelpText() {
		return "stops a method coverage trace inside a VM";
	}

	@Override
	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();
		
		builder.append("Usage: ").append(getOpcode()).append(" [<vm>]\n");
		
		builder.append("\nDefinitions:\n");
		builder.append("  <vm>\t\tThe VM index when running in a cluster environment.\n");
		
		return builder.toString();
	}

	@Override
	protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		final Command cmd = methodCmdFactory.createDisableMethodCoverageCommand();
		
		// executeAndWait blocks until the VM answers; only a null error counts as success.
		final String errorMessage = execEnv.executeAndWait(cmd);
		
		return (errorMessage == null);
	}
}
