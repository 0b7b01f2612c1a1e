/*
 * Stops I/O tracing in a target VM by sending the disable command built by the I/O command
 * factory, without reading any arguments. The result is true when the VM reports no error message.
 * The other methods just give the command name and help text.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.io.command.IOCommandFactory;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;

public final class StopIOTraceCommand extends ProfilingCommand {
	
	/**
	 * Created when the class loads and reused by each execution.
	 */
	private final static IOCommandFactory ioCmdFactory = ProfilingFactory.createIOCommandFactory();
	
	@Override
	public String getOpcode() {
		return "stop I/O trace";
	}

	@Override
	public String getHelpText() {
		return "stops an I/O trace inside a VM";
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
		final Command cmd = ioCmdFactory.createDisableIOTraceCommand();
		
		// A null error message from executeAndWait is the only success signal.
		final String errorMessage = execEnv.executeAndWait(cmd);
		
		return (errorMessage == null);
	}
}
