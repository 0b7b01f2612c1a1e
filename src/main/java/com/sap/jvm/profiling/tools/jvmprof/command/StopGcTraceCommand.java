/*
 * Stops GC statistics collection in a target VM by sending the disable command from the memory
 * command factory; the arguments are not read. Success is reported when the VM returns no error
 * message. The remaining methods only give the command name and help.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;

public final class StopGcTraceCommand extends ProfilingCommand {
	
	private final static MemoryCommandFactory gcCmdFactory = ProfilingFactory.createMemoryCommandFactory();
	
	@Override
	public String getOpcode() {
		return "stop gc trace";
	}

	@Override
	public String getHelpText() {
		return "stops a GC trace inside a VM";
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
		Command cmd = null;
		
		// Stopping the GC trace maps to the factory's disable-GC-statistic command.
		cmd = gcCmdFactory.createDisableGcStatisticCommand();
		
		final String errorMessage = execEnv.executeAndWait(cmd);
		
		return (errorMessage == null);
	}
}
