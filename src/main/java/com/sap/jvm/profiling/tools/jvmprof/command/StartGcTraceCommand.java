/*
 * Implements the jvmprof command that enables GC statistics in a target VM. executeInternal reads
 * none of its arguments beyond what the base class handles, such as the VM index named in the
 * help. It always requests exact mode from the shared MemoryCommandFactory and reports success
 * when the ExecutionEnvironment returns no error message.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.memory.command.GcTraceConfiguration;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;

public final class StartGcTraceCommand extends ProfilingCommand {

	private static final MemoryCommandFactory gcCmdFactory = ProfilingFactory.createMemoryCommandFactory();

	@Override
	public String getOpcode() {
		return "start gc trace";
	}

	@Override
	public String getHelpText() {
		return "starts the GC trace inside a VM";
	}

	@Override
	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();
		builder.append("Usage: ").append(getOpcode()).append(" [<vm>] ").append("\n");
		builder.append("\nDefinitions:\n")
		.append("  <vm>\t\t\tThe VM index when running in a cluster environment.\n");
		return builder.toString();
	}

	@Override
	protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) throws InvalidVmException,
			IOException {

		final GcTraceConfiguration config = new GcTraceConfiguration();
		
		// Exact mode is fixed to true; no argument can change it.
		boolean exact = true;
		config.setExact(exact);
		
		final Command cmd = gcCmdFactory.createEnableGcStatisticCommand(exact);
		
		// A null result from executeAndWait means the command succeeded.
		final String errorMessage = execEnv.executeAndWait(cmd);
		return errorMessage == null ;
	}
}
