/*
 * Takes a thread dump by enabling thread dumps with a fixed configuration rather than sending a
 * dedicated one-off request. It then waits and reports whether the VM returned an error.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.thread.command.ThreadCommandFactory;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;

/** Takes a thread dump inside the VM. */
public final class ThreadDumpCommand extends ProfilingCommand {
	private final static ThreadCommandFactory threadCmdFactory = ProfilingFactory.createThreadCommandFactory();

	@Override
	public String getOpcode() {
		return "dump threads";
	}
	
	@Override
	public String getHelpText() {
		return "takes a thread dump in the VM";
	}
	
	@Override
	public String getDetailedHelpText() {
		StringBuilder builder = new StringBuilder();
		// Unlike the stop commands, the usage string has a space before the newline, and the
		// definition below uses three tabs.
		builder.append("Usage: ").append(getOpcode()).append(" [<vm>] ").append("\n");

		builder.append("\nDefinitions:\n").append("  <vm>\t\t\tThe VM index when running in a cluster environment.\n");
		
		return builder.toString();
	}
	
	@Override
	protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		// Built from fixed arguments, so no user argument affects the dump; the same values are
		// sent on every run.
		ThreadDumpConfiguration threadDumpConfig = new ThreadDumpConfiguration(1, 0L, 0L);
		Command cmd = threadCmdFactory.createEnableThreadDumpsCommand(threadDumpConfig);
		String errorMessage = execEnv.executeAndWait(cmd);
		
		return errorMessage == null;
	}
}
