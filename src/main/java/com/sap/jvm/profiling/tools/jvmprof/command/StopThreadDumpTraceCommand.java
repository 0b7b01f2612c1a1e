/*
 * Disables thread dump tracing inside the VM by sending the thread factory's disable command and
 * waiting for it, and succeeds when no error message comes back.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.thread.command.ThreadCommandFactory;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;

/** Disables the thread dumps in the VM. */
public final class StopThreadDumpTraceCommand extends ProfilingCommand {
	/**
	 * Same factory type the dump command uses; each class holds its own static instance.
	 */
	private final static ThreadCommandFactory threadCmdFactory = ProfilingFactory.createThreadCommandFactory();
	 
	@Override
	public String getOpcode() {
		return "stop thread dump trace";
	}

	@Override
	public String getHelpText() {
		return "stops a thread dump trace inside a VM";
	}

	@Override
	public String getDetailedHelpText() {
		StringBuilder builder = new StringBuilder();
		// Usage takes only an optional VM index, shown in brackets.
		builder.append("Usage: ").append(getOpcode()).append(" [<vm>]\n");

		builder.append("\nDefinitions:\n").append("  <vm>\t\tThe VM index when running in a cluster environment.\n");

		return builder.toString();
	}

	@Override
	protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		Command cmd = threadCmdFactory.createDisableThreadDumpsCommand();
		// Blocking call; a null result means the VM accepted the request.
		String errorMessage = execEnv.executeAndWait(cmd);
		return errorMessage == null;
	}
}
