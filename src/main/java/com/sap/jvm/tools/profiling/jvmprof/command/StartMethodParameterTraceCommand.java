/*
 * Parses repeated groups of spec, description, method, index, includeType and modifier arguments
 * into RequestedMethodParameter objects, then starts the method parameter trace with them. The
 * static createParameterList is also called by the allocation and hotspot start commands, so its
 * grouping rules apply there too, and toString formats the list for the allocation command's debug
 * output. executeInternal first checks that the connected VM can trace method parameters. It then
 * sends one enable command carrying the whole list and reports whether executeAndWait returned no
 * error message.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.method.command.MethodCommandFactory;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * This command allows to start the method parameter trace.
 */
public final class StartMethodParameterTraceCommand extends ProfilingCommand {

	/**
	 * Created once when the class loads and shared by every instance.
	 */
	private final static MethodCommandFactory methodCmdFactory = ProfilingFactory.createMethodCommandFactory();
	
	/**
	 * Each "spec" key opens a new specification; the other keys fill in fields of the
	 * specification that is currently open.
	 */
	private final static String KEY_SPEC = "spec";
	private final static String KEY_DESCRIPTION = "description";
	private final static String KEY_METHOD = "method";
	private final static String KEY_INDEX = "index";
	private final static String KEY_INCLUDE_TYPE = "includeType";
	private final static String KEY_MODIFIER = "modifier";

	/**
	 * Converts the parameters into RequestedMethodSpecs.
	 * @param args the arguments
	 * @return the list of requests
	 */
	public static List<RequestedMethodParameter> createParameterList(final Argument[] args) {
		// A LinkedList keeps the specs in the order their "spec" keys appear.
		final List<RequestedMethodParameter> methodSpecs = new LinkedList<RequestedMethodParameter>();
		
		// These are the values a spec keeps for any key it omits: empty description, null method,
		// index -1, ONLY_DECLARED_CLASS and no modifiers.
		String spec = null;
		String description = "";
		String method = null;
		int index = -1;
		MethodParameterIncludeType includeType = MethodParameterIncludeType.ONLY_DECLARED_CLASS;
		List<String> modifiers = new ArrayList<String>(); 
		
		// Example: spec=a, method=m1, index=1, spec=b, modifier=hashCode()int yields two entries,
		// a with m1 and index 1, and b with a null method, index -1 and one modifier. Keys that
		// come before the first spec still set fields that carry into it, because only a later
		// spec key resets them; unrelated keys such as adaptive are skipped.
		for (int currentIndex = 0; currentIndex < args.length; currentIndex++) { 
			if (args[currentIndex].getKey().equals(StartMethodParameterTraceCommand.KEY_SPEC)) {

				// we have reached a new specification
				if (spec != null) {
					final RequestedMethodParameter methodSpec = new RequestedMethodParameter(spec, description, method, index, includeType, modifiers);
					methodSpecs.add(methodSpec);

					// reset settings to default values
					spec = null;
					description = "";
					method = null;
					index = -1;
					includeType = MethodParameterIncludeType.ONLY_DECLARED_CLASS;
					// A fresh list is used rather than clear(), so the list handed to the previous
					// constructor is never modified, whether or not it was copied.
					modifiers = new ArrayList<String>();
				}
				
				// assign the name
				spec = args[currentIndex].getValue();
			} else if (args[currentIndex].getKey().equals(StartMethodParameterTraceCommand.KEY_DESCRIPTION)) {
				description = args[currentIndex].getValue();				
			} else if (args[currentIndex].getKey().equals(StartMethodParameterTraceCommand.KEY_METHOD)) {
				method = args[currentIndex].getValue();				
			} else if (args[currentIndex].getKey().equals(StartMethodParameterTraceCommand.KEY_INDEX)) {
				// A non-numeric value throws NumberFormatException out of this method and out of
				// whichever command called it.
				index = Integer.parseInt(args[currentIndex].getValue());				
			} else if (args[currentIndex].getKey().equals(StartMethodParameterTraceCommand.KEY_INCLUDE_TYPE)) {
				// An unrecognised tag leaves the current include type unchanged and reports
				// nothing.
				final String typeTag = args[currentIndex].getValue();
				if ("only_in_declared_class".equals(typeTag)) {
					includeType = MethodParameterIncludeType.ONLY_DECLARED_CLASS;
				} else if ("not_overwritten".equals(typeTag)) {
					includeType = MethodParameterIncludeType.NOT_OVERWRITTEN;
				} else if ("include_overwritten".equals(typeTag)) {
					includeType = MethodParameterIncludeType.INCLUDE_OVERWRITTEN;
				}
			} else if (args[currentIndex].getKey().equals(StartMethodParameterTraceCommand.KEY_MODIFIER)) {
				// Modifiers build up in argument order and form the chain described in the help
				// text, where each one is applied to the result of the one before it.
				modifiers.add(args[currentIndex].getValue());				
			}
		}

		// create the last one
		if (spec != null) {
			final RequestedMethodParameter methodSpec = new RequestedMethodParameter(spec, description, method, index, includeType, modifiers);
			methodSpecs.add(methodSpec);
		}
		
		return methodSpecs;
	}
	
	/**
	 * Converts the list of requested method parameters into a String.
	 * @param paramList the parameter list
	 * @return the string representation
	 */
	public static String toString(final List<RequestedMethodParameter> paramList) {
		final StringBuilder builder = new StringBuilder();
		
		// The separator goes before every entry except the first, so two specs a and b become
		// "a;b" and an empty list gives "".
		boolean start = true;
		for (final RequestedMethodParameter requestedMethodParameter : paramList) {
			if (!start) {
				builder.append(";");
			}
			
			builder.append(requestedMethodParameter.toString());
			start = false;
		}
		
		return builder.toString();
	}

	public String getOpcode() {
		return "start method parameter trace";
	}

    public String getHelpText() {
        return "Starts the method parameter trace inside a VM";
    }

	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();
		
		builder.append("Usage:").append(this.getOpcode()).append(" [<vm>]").append(" <paramSpec>+");

		builder.append("\n\n<paramSpec>=");
		builder.append("\n  <").append(StartMethodParameterTraceCommand.KEY_SPEC).append(
				"=specName>");
		builder.append("\n  [<").append(StartMethodParameterTraceCommand.KEY_DESCRIPTION).append(
				"=My Spec Description>]");
		builder.append("\n  <").append(StartMethodParameterTraceCommand.KEY_METHOD).append(
				"=com.sap.jvm.Test.methodA(java.lang.String)void>");
		builder.append("\n  <").append(StartMethodParameterTraceCommand.KEY_INDEX)
				.append("=1>");
		builder.append("\n  [<").append(StartMethodParameterTraceCommand.KEY_INCLUDE_TYPE).append(
				"=only_in_declared_class|not_overwritten|include_overwritten>]");
		builder.append("\n  [<").append(StartMethodParameterTraceCommand.KEY_MODIFIER).append(
				"=hashCode()int>]*\n");
		
		builder.append("\nDefinitions:\n");
		builder.append("  <vm>\t\t\tThe VM index when running in a cluster environment.\n");
		builder.append("  <spec>\t\tDefines the name of a method parameter specification.\n");
		builder.append("  <description>\t\tDefines the description of a method parameter specification.\n\t\t\t");
		builder.append("Default is no description.\n");
		builder.append("  <method>\t\tDefines the fully qualified method of a method parameter specification.\n");
		builder.append("  <index>\t\tDefines the index of the parameter.\n\t\t\t");
		builder.append("\"0\" represents \"this\", \"1\" is the first method parameter.\n");
		builder.append("  <includeType>\t\tIf set to 'only_in_declared_class', the method is only traced when the \n\t\t\t");
		builder.append("this object is the same class as the one in the method definition. If set \n\t\t\t");
		builder.append("to 'not_overwritten' the method is traced if the this object is at least \n\t\t\t");
		builder.append("of thex type in the method definition and not overwritten. If set to \n\t\t\t");
		builder.append("'include_overwritten' we also include calls to overwritten methods.\n\t\t\t");
		builder.append("Default is 'only_in_declared_class'.\n");
		builder.append("  <modifier>\t\tDefines a modifier for the profiled parameter.\n\t\t\t");
		
		builder.append("This modifier is applied to the parameter value.\n\t\t\t");
		builder.append("E.g., a modifier 'toString()java.lang.String calls\n\t\t\t");
		builder.append("the 'toString' on the parameter value.\n\n\t\t\t");
		
		builder.append("The definition of a modifier is 'methodName()returnType.'\n\t\t\t");
		builder.append("The return type must be fully qualified (e.g., java.lang.String).\n\t\t\t");
		builder.append("The method name is the simple method name without package info.\n\n\t\t\t");
		
		builder.append("There are also some predefined modifiers.\n\t\t\t");
		builder.append("The 'length' modifier can be used with arrays and returns the \n\t\t\t");
		builder.append("array length. The 'class'  modifier returns the class of the \n\t\t\t");
		builder.append("parameter. The modifier '[i]' returns an array value at the \n\t\t\t");
		builder.append("specified position 'i'. The modifier '(com.sap.Test)' casts a \n\t\t\t");
		builder.append("parameter value to the specified type.\n\n\t\t\t");
		
		builder.append("It is possible to provide a chain of modifiers. The first one is\n\t\t\t");
		builder.append("applied to the parameter value, the second one is applied to the\n\t\t\t");
		builder.append("return value of first modifier and so on. \n\n\t\t\t");
		
		builder.append("Default is no modifier.");
		
		return builder.toString();
	}

	@Override
	protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		// Checked before the arguments are parsed, so on an unsupported VM no command is sent and
		// no parse error can occur.
		if (!execEnv.getCapabilities().hasMethodParameterTrace()) {
			return false;
		}
		
		// With no "spec" arguments the list is empty and is passed on unchanged.
		final List<RequestedMethodParameter> methodSpecs = StartMethodParameterTraceCommand.createParameterList(args);
		
		// The three true flags and the trailing false match the values the allocation and hotspot
		// commands pass to their Mpt variants.
		final String errorMessage = execEnv.executeAndWait(methodCmdFactory.createEnableMethodParameterTraceCommand(methodSpecs, true, true, true, false));
		if (errorMessage != null) {
			return false;
		}
		
		return true;
	}
}
