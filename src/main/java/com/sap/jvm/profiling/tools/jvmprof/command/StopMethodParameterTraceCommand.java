/*
 * Sends the VM a request to switch off method parameter tracing and reports success as a boolean,
 * but only when the environment's capabilities say that trace is supported. The detailed help
 * repeats the opcode in its usage line.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.method.command.MethodCommandFactory;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;

/** Stops the method parameter trace in the VM. */
public final class StopMethodParameterTraceCommand extends ProfilingCommand {
	/**
	 * Factory created once when the class loads and shared by every instance; it builds the
	 * disable request sent below.
	 */
	private final static MethodCommandFactory methodCmdFactory = ProfilingFactory.createMethodCommandFactory();

	@Override
	public String getOpcode() {
		return "stop method parameter trace";
	}

	@Override
	public String getHelpText() {
		return "Stops the method parameter trace inside a VM";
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
		// A VM without this capability gets no request at all, and the command reports failure.
		if(!execEnv.getCapabilities().hasMethodParameterTrace()) {
			return false;
		}
		
		String errorMessage = execEnv.executeAndWait(methodCmdFactory.createDisableMethodParameterTraceCommand());
		return errorMessage == null;
	}
}
