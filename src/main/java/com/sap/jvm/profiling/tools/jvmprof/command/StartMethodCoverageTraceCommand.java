/*
 * Implements the jvmprof command that starts method coverage tracing in a target VM. The single
 * 'filter' argument, '*' when absent, is passed straight to the shared MethodCommandFactory. The
 * resulting command is executed through the ExecutionEnvironment, whose null error message signals
 * success.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.method.command.MethodCommandFactory;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;
import com.sap.jvm.profiling.tools.jvmprof.JvmProf;

import java.io.IOException;

public final class StartMethodCoverageTraceCommand extends ProfilingCommand {

	private static final MethodCommandFactory methodCmdFactory = ProfilingFactory.createMethodCommandFactory();
	
	@Override
	public String getOpcode() {
		return "start method coverage trace";
	}

	@Override
	public String getHelpText() {
		return "starts the method coverage trace inside a VM";
	}

	@Override
	public String getDetailedHelpText() {
		StringBuilder builder = new StringBuilder();
		// The 'filter=com.sap*' shown in the usage line is only an example value; the real default
		// is the '*' read in executeInternal.
		builder.append("Usage: ")
		.append(getOpcode()).append(" [<filter=com.sap*>] ")
		.append(" [<vm>] ").append("\n");
		builder.append("\nDefinitions:\n")
				.append("  <vm>\t\t\tThe VM index when running in a cluster environment.\n")
				.append("  <filter>\tIf set only methods matching the filter will be traced.\n")
				.append("\t\t\tDefault is '*'.\n");
		return builder.toString();
	}

	@Override
	protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) throws InvalidVmException,
			IOException {
		// The pattern is not checked here; for example filter=com.sap* arrives as the string
		// 'com.sap*' and is handed on unchanged.
		final String filter = Argument.getStringValue(args, "filter", "*");
		
		if(JvmProf.DEBUG) {
			final StringBuilder builder = new StringBuilder("JvmProf: Created Options ");
			builder.append(" filter=").append(filter);
			JvmProf.getLogWriter().println(builder.toString());
		}
		
		final Command cmd = methodCmdFactory.createEnableMethodCoverageCommand(filter);
		
		final String errorMessage = execEnv.executeAndWait(cmd);
		return errorMessage == null;
	}
}
