/*
 * Stops exception tracing in a target VM by sending a single disable command built by the shared
 * exception command factory; no arguments are read. executeInternal returns true when the VM
 * answers with no error message. The other methods only supply the command name and help text.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.exception.command.ExceptionCommandFactory;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;

public class StopExceptionTraceCommand extends ProfilingCommand {
	
	private final static ExceptionCommandFactory exceptionCmdFactory = ProfilingFactory.createExceptionCommandFactory();
	
	@Override
	public String getOpcode() {
		return "stop exception trace";
	}

	@Override
	public String getHelpText() {
		return "stops an exception trace inside a VM";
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
		final Command cmd = exceptionCmdFactory.createDisableExceptionTraceCommand();
		
		// executeAndWait blocks for the VM's answer; a null error means the trace was disabled.
		final String errorMessage = execEnv.executeAndWait(cmd);
		
		return (errorMessage == null);
	}
}
