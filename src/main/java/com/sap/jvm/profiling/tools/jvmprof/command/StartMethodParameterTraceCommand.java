/*
 * Implements the jvmprof command that starts method parameter tracing in a target VM.
 * executeInternal first checks that the VM's capabilities include this trace and returns false
 * otherwise. It then groups the flat argument list into RequestedMethodParameter specs with
 * createParameterList and reads three on-by-default output switches with createIncludeOptions.
 * Both results go to the shared MethodCommandFactory before the command is executed. Argument
 * order matters for the specs: each spec key opens a new group, and the keys after it fill that
 * group.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.method.command.MethodCommandFactory;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class StartMethodParameterTraceCommand extends ProfilingCommand {

	private static final MethodCommandFactory methodCmdFactory = ProfilingFactory.createMethodCommandFactory();
	
	/**
	 * Argument keys read by createParameterList; the same constants are used in the detailed help,
	 * so usage text and parsing share one spelling.
	 */
	private static final String KEY_SPEC = "spec";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_METHOD = "method";
	private static final String KEY_INDEX = "index";
	private static final String KEY_INCLUDE_TYPE = "includeType";
	private static final String KEY_MODIFIER = "modifier";
	
	/**
	 * Keys of the three switches read by createIncludeOptions; they apply to the whole trace, not
	 * to a single spec.
	 */
	private static final String KEY_INCLUDE_CPUTIMES = "cpuTime";
	private static final String KEY_INCLUDE_STACKTRACES = "stacktraces";
	private static final String KEY_INCLUDE_TIMESTAMPS = "timestamps";

	/**
	 * Walks args in order and returns one spec per 'spec' key, in order of appearance. Keys seen
	 * before the first 'spec' end up in the first spec, because the running values are only reset
	 * when a spec is saved. Unknown keys are ignored, and with no 'spec' key the list is empty.
	 * Example: spec=a method=m index=1 spec=b index=2 yields spec a with m and 1, then spec b with
	 * a null method and index 2.
	 */
	public static List<RequestedMethodParameter> createParameterList(Argument[] args) {
		final List<RequestedMethodParameter> methodSpecs = new LinkedList<>();
		
		String spec = null;
		String description = "";
		String method = null;
		// Defaults for a spec that omits a key: index -1, an empty description, a null method,
		// declared-class-only matching and no modifiers.
		int index = -1;
		MethodParameterIncludeType includeType = MethodParameterIncludeType.ONLY_DECLARED_CLASS;
		List<String> modifiers = new ArrayList<>();
		
		for(int currentIndex = 0; currentIndex < args.length; currentIndex++) {
			if(args[currentIndex].getKey().equals(KEY_SPEC)) {
				if(spec != null) {
					// Save method spec, starts a new method spec
					final RequestedMethodParameter methodSpec = new RequestedMethodParameter(spec, 
							description, method, index, includeType, modifiers);
					methodSpecs.add(methodSpec);
					
					// Reset values
					spec = null;
					description = "";
					method = null;
					index = -1;
					includeType = MethodParameterIncludeType.ONLY_DECLARED_CLASS;
					// Uses a new list rather than clear(), which leaves the saved spec's list
					// untouched whether or not its constructor copies it.
					modifiers = new ArrayList<>();
				}
				spec = args[currentIndex].getValue();
			} else if(args[currentIndex].getKey().equals(KEY_DESCRIPTION)) {
				description = args[currentIndex].getValue();
			} else if(args[currentIndex].getKey().equals(KEY_METHOD)) {
				method = args[currentIndex].getValue();
			} else if(args[currentIndex].getKey().equals(KEY_INDEX)) {
				// Integer.parseInt throws NumberFormatException for a non-numeric index, and the
				// exception propagates out of this method.
				index = Integer.parseInt(args[currentIndex].getValue());
			} else if(args[currentIndex].getKey().equals(KEY_INCLUDE_TYPE)) {
				final String typeTag = args[currentIndex].getValue();
				
				// Tags must match exactly; an unknown tag leaves the previous include type in
				// place.
				if("only_in_declared_class".equals(typeTag)) {
					includeType = MethodParameterIncludeType.ONLY_DECLARED_CLASS;
				} else if("not_overwritten".equals(typeTag)) {
					includeType = MethodParameterIncludeType.NOT_OVERWRITTEN;
				} else if("include_overwritten".equals(typeTag)) {
					includeType = MethodParameterIncludeType.INCLUDE_OVERWRITTEN;
				}
			} else if(args[currentIndex].getKey().equals(KEY_MODIFIER)) {
				// Modifiers accumulate in argument order, forming the chain described in the help
				// text.
				modifiers.add(args[currentIndex].getValue());
			}
		}
		
		// The loop only saves a spec when the next one begins, so the last one is saved here.
		if(spec != null) {
			// Save the last method spec
			final RequestedMethodParameter methodSpec = new RequestedMethodParameter(spec, 
					description, method, index, includeType, modifiers);
			methodSpecs.add(methodSpec);
		}
		
		return methodSpecs;
	}
	
	/**
	 * Immutable holder for the three trace-wide switches.
	 */
	private static class IncludeOptions {
		private final boolean includeCPUTimes;
		private final boolean includeStackTraces;
		private final boolean includeTimestamps;
		public IncludeOptions(boolean includeCPUTimes, boolean includeStackTraces, boolean includeTimestamps) {
			this.includeCPUTimes = includeCPUTimes;
			this.includeStackTraces = includeStackTraces;
			this.includeTimestamps = includeTimestamps;
		}
		public boolean getIncludeCPUTimes() {
			return this.includeCPUTimes;
		}
		public boolean getIncludeStackTraces() {
			return this.includeStackTraces;
		}
		public boolean getIncludeTimestamps() {
			return this.includeTimestamps;
		}
	}
	
	/**
	 * Any value other than 'false', ignoring case and surrounding spaces, turns a switch on. For
	 * example, cpuTime=' FALSE ' disables CPU times, while cpuTime=no keeps them on. When a key
	 * repeats, the last occurrence wins.
	 */
	private static IncludeOptions createIncludeOptions(Argument[] args) {
		// Enables all values by default
		boolean includeCPUTimes = true;
		boolean includeStackTraces = true;
		boolean includeTimestamps = true;
		
		for (final Argument arg : args) {
			if (arg.getKey().equals(KEY_INCLUDE_CPUTIMES)) {
				final String booleanString = arg.getValue().trim().toLowerCase();
				
				includeCPUTimes = !booleanString.equals("false");
			} else if (arg.getKey().equals(KEY_INCLUDE_STACKTRACES)) {
				final String booleanString = arg.getValue().trim().toLowerCase();
				
				includeStackTraces = !booleanString.equals("false");
			} else if (arg.getKey().equals(KEY_INCLUDE_TIMESTAMPS)) {
				final String booleanString = arg.getValue().trim().toLowerCase();
				
				includeTimestamps = !booleanString.equals("false");
			}
		}
		
		return new IncludeOptions(includeCPUTimes, includeStackTraces, includeTimestamps);
	}
	
	/**
	 * Joins each spec's toString output with ';' and no trailing separator, so two specs give
	 * 'a;b' and an empty list gives an empty string.
	 */
	public static String toString(List<RequestedMethodParameter> paramList) {
		final StringBuilder builder = new StringBuilder();
		
		boolean start = true;
		for(RequestedMethodParameter requestedMethodParameter : paramList) {
			if(!start) {
				builder.append(";");
			}
			
			builder.append(requestedMethodParameter.toString());
			start = false;
		}
		
		return builder.toString();
	}
	
	@Override
	public String getOpcode() {
		return "start method parameter trace";
	}

	@Override
	public String getHelpText() {
		return "Starts the method parameter trace inside a VM";
	}

	@Override
	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();
		builder.append("Usage:").append(getOpcode()).append(" [<vm>]")
			.append(" <paramSpec>+")
			.append("\n\n<paramSpec>=")
			.append("\n  <").append(KEY_SPEC).append("=specName>")
			.append("\n  [<").append(KEY_DESCRIPTION).append("=My Spec Description>]")
			.append("\n  <").append(KEY_METHOD).append("=com.sap.jvm.Test.methodA(java.lang.String)void>")
			.append("\n  <").append(KEY_INDEX).append("=1>")
			.append("\n  [<").append(KEY_INCLUDE_TYPE).append("=only_in_declared_class|not_overwritten|include_overwritten>]")
			.append("\n  [<").append(KEY_MODIFIER).append("=hashCode()int>]*")
			.append("\n");
		
		builder.append("\nDefinitions:\n")
			.append("  <vm>\t\t\tThe VM index when running in a cluster environment.\n")
			.append("  <").append(KEY_SPEC).append(">\t\tDefines the name of a method parameter specification.\n")
			.append("  <").append(KEY_DESCRIPTION).append(">\t\tDefines the description of a method parameter specification.\n\t\t\tDefault is no description.\n")
			.append("  <").append(KEY_METHOD).append(">\t\tDefines the fully qualified method of a method parameter specification.\n")
			.append("  <").append(KEY_INDEX).append(">\t\tDefines the index of the parameter.\n\t\t\t\"0\" represents \"this\", \"1\" is the first method parameter.\n")
			.append("  <").append(KEY_INCLUDE_TYPE).append(">\t\tIf set to 'only_in_declared_class', the method is only traced when the \n\t\t\tthis object is the same class as the one in the method definition. If set \n\t\t\tto 'not_overwritten' the method is traced if the this object is at least \n\t\t\tof thex type in the method definition and not overwritten. If set to \n\t\t\t'include_overwritten' we also include calls to overwritten methods.\n\t\t\tDefault is 'only_in_declared_class'.\n")
			.append("  <").append(KEY_MODIFIER).append(">\t\tDefines a modifier for the profiled parameter.\n\t\t\tThis modifier is applied to the parameter value.\n\t\t\tE.g., a modifier 'toString()java.lang.String calls\n\t\t\tthe 'toString' on the parameter value.\n\n\t\t\tThe definition of a modifier is 'methodName()returnType.'\n\t\t\tThe return type must be fully qualified (e.g., java.lang.String).\n\t\t\tThe method name is the simple method name without package info.\n\n\t\t\tThere are also some predefined modifiers.\n\t\t\tThe 'length' modifier can be used with arrays and returns the \n\t\t\tarray length. The 'class'  modifier returns the class of the \n\t\t\tparameter. The modifier '[i]' returns an array value at the \n\t\t\tspecified position 'i'. The modifier '(com.sap.Test)' casts a \n\t\t\tparameter value to the specified type.\n\n\t\t\tIt is possible to provide a chain of modifiers. The first one is\n\t\t\tapplied to the parameter value, the second one is applied to the\n\t\t\treturn value of first modifier and so on. \n\n\t\t\tDefault is no modifier.");
		return builder.toString();
	}

	@Override
	protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) throws InvalidVmException,
			IOException {
		
		// Returns before any parsing when the VM lacks the capability, so no command is sent and
		// the caller just sees false.
		if (!execEnv.getCapabilities().hasMethodParameterTrace()) {
			return false;
		}

		final List<RequestedMethodParameter> methodSpecs = createParameterList(args);
		final IncludeOptions includeOptions = StartMethodParameterTraceCommand.createIncludeOptions(args);

		// Parameter order differs from IncludeOptions: timestamps, CPU times, then stack traces,
		// followed by a fixed false.
		final String errorMessage = execEnv.executeAndWait(methodCmdFactory.createEnableMethodParameterTraceCommand(
				methodSpecs, includeOptions.getIncludeTimestamps(), includeOptions.getIncludeCPUTimes(), 
				includeOptions.getIncludeStackTraces(), false));
		return errorMessage == null;
	}
}
