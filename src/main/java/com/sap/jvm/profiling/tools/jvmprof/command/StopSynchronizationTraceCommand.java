/*
 * Turns off synchronization tracing in the VM. A disable command from a class-wide factory is
 * sent, the call waits for the reply, and a null error message is mapped to true.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.sync.command.SynchronizationCommandFactory;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;

/** Disable synchronization tracing in the VM. */
public final class StopSynchronizationTraceCommand extends ProfilingCommand {
	/**
	 * Shared static factory, built once when the class is initialised.
	 */
	private final static SynchronizationCommandFactory syncCmdFactory = ProfilingFactory.createSynchronizationCommandFactory();
	
	@Override
	public String getOpcode() {
		// Also used inside the usage line, so changing it changes the detailed help as well.
		return "stop synchronization trace";
	}

	@Override
	public String getHelpText() {
		return "stops a synchronization trace inside a VM";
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
		Command cmd = syncCmdFactory.createDisableSynchronizationTraceCommand();
		// Any error text from the VM becomes a false result; the message itself is not passed on.
		String errorMessage = execEnv.executeAndWait(cmd);
		return errorMessage == null;
	}
}
