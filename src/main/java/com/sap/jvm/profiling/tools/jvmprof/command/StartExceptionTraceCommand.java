/*
 * Implements the jvmprof command that switches on exception tracing in a target VM.
 * executeInternal reads six optional key=value arguments: three booleans that default to true and
 * three filter strings that default to empty. It copies them into an ExceptionTraceConfiguration
 * and turns that into a Command through the shared ExceptionCommandFactory. It then hands the
 * Command to the ExecutionEnvironment and reports success when no error message comes back. The
 * opcode and help texts describe the command in the tool's listings.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.exception.command.ExceptionCommandFactory;
import com.sap.jvm.profiling.exception.command.ExceptionTraceConfiguration;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;
import com.sap.jvm.profiling.tools.jvmprof.JvmProf;

import java.io.IOException;

public class StartExceptionTraceCommand extends ProfilingCommand {

	/**
	 * One factory is created when the class loads and is shared by every instance and every call.
	 */
	private static final ExceptionCommandFactory exceptionCmdFactory = ProfilingFactory.createExceptionCommandFactory();

	@Override
	public String getOpcode() {
		return "start exception trace";
	}

	@Override
	public String getHelpText() {
		return "starts the exception trace inside a VM";
	}

	@Override
	public String getDetailedHelpText() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("Usage: ").append(getOpcode())
		.append(" [line_nrs=true|false>] ")
		.append(" [include_causes=true|false>] ")
		.append(" [include_throw_stack=true|false>] ")
		.append(" [exception_class_filter=<class-filter>] ")
		.append(" [exception_stack_class_filter=<class-filter>] ")
		.append(" [exception_stack_method_filter=<method-filter>] ")
		.append(" [<vm>]\n");
		
		return builder.toString();
	}

	@Override
	protected boolean executeInternal(Argument[] args,
			ExecutionEnvironment execEnv) throws InvalidVmException, IOException {

		// Each option falls back to its default when absent, so a bare 'start exception trace'
		// enables line numbers, causes and throw stacks.
		final boolean includeLineNrs = Argument.getBooleanValue(args, "line_nrs", true);
		final boolean includeCauses = Argument.getBooleanValue(args, "include_causes", true);
		final boolean includeThrowStack = Argument.getBooleanValue(args, "include_throw_stack", true);
		final String exceptionClassFilter = Argument.getStringValue(args, "exception_class_filter", "");
		final String exceptionStackClassFilter = Argument.getStringValue(args, "exception_stack_class_filter", "");
		final String exceptionStackMethodFilter = Argument.getStringValue(args, "exception_stack_method_filter", "");
		
		// Debug-only echo of the parsed values; filters are wrapped in quotes so leading or
		// trailing spaces stay visible in the log.
		if(JvmProf.DEBUG) {
			final StringBuilder builder = new StringBuilder("JvmProf: Created Options ");
			builder.append("line_nrs=").append(includeLineNrs);
			builder.append(" include_causes=").append(includeCauses);
			builder.append(" include_throw_stack=").append(includeThrowStack);
			builder.append(" exception_class_filter=\"" + exceptionClassFilter + "\" ");
			builder.append(" exception_stack_class_filter=\"" + exceptionStackClassFilter + "\" ");
			builder.append(" exception_stack_method_filter=\"" + exceptionStackMethodFilter + "\" ");
			
			JvmProf.getLogWriter().println(builder.toString());
		}
		
		final ExceptionTraceConfiguration config = new ExceptionTraceConfiguration();
		config.setIncludeCauses(includeCauses);
		config.setIncludeLineNrs(includeLineNrs);
		config.setIncludeThrowStackTrace(includeThrowStack);
		config.setExceptionClassFilter(exceptionClassFilter);
		config.setExceptionStackTraceClassFilter(exceptionStackClassFilter);
		config.setExceptionStackTraceMethodFilter(exceptionStackMethodFilter);
		
		final Command cmd = exceptionCmdFactory.createEnableExceptionTraceCommand(config);
		
		// Success is judged only by the returned message: null yields true, and any text yields
		// false.
		final String errorMessage = execEnv.executeAndWait(cmd);
		return errorMessage == null ;
	}
}
