/*
 * Ends a profiling run in the VM with a single stop request built by the control command factory,
 * and reports true only when the environment returns no error message.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.control.command.ControlCommandFactory;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;

/** Stops a profiling run in the VM. */
public final class StopProfilingCommand extends ProfilingCommand {
	private final static ControlCommandFactory ctrlCmdFactory = ProfilingFactory.createControlCommandFactory();

	@Override
	public String getOpcode() {
		return "stop profiling";
	}
	
	@Override
	public String getHelpText() {
		return "stops a profiling run inside a VM";
	}
	
	@Override
	public String getDetailedHelpText() {
		StringBuilder builder = new StringBuilder();
		// The bracketed <vm> marks the VM index as optional; the definition line explains it for
		// cluster setups.
		builder.append("Usage: ").append(getOpcode()).append(" [<vm>]\n");

		builder.append("\nDefinitions:\n").append("  <vm>\t\tThe VM index when running in a cluster environment.\n");
		
		return builder.toString();
	}
	
	@Override
	protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		// Waits for the VM's reply before returning; null means the stop was accepted.
		String errorMessage = execEnv.executeAndWait(ctrlCmdFactory.createStopProfilingCommand());
		return errorMessage == null;
	}
}
