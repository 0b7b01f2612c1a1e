/*
 * Turns the "start allocation trace" arguments into an adaptive flag, a line-number flag, a thread
 * filter and a list of method parameter specs, then builds one enable command from the memory
 * command factory and sends it through the execution environment. The spec list chooses between
 * the plain and the Mpt factory methods, and the adaptive flag chooses between the adaptive and
 * the full trace within each. A missing method parameter capability or any error message from
 * executeAndWait makes the command return false.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;
import com.sap.jvm.tools.profiling.jvmprof.controller.JvmProfController;

import java.io.IOException;
import java.util.List;

/**
 * This command enables the allocation trace
 */
public final class StartAllocationTraceCommand extends ProfilingCommand {
	
	/**
	 * Created once when the class loads and shared by every instance of this command.
	 */
	private static final MemoryCommandFactory memCmdFactory = ProfilingFactory.createMemoryCommandFactory();

	private static final String KEY_ADAPTIVE = "adaptive";

	private final static boolean VALUE_DEFAULT_ADAPTIVE = false;
	
	public String getOpcode() {
		return "start allocation trace";
	}

    public String getHelpText() {
        return "starts the allocation trace inside a VM";
    }

	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();
		
		builder.append("Usage: ").append(this.getOpcode()).append(" [<line_nrs=true|false>] ").append(" [<vm>] ");
		builder.append("[<user|session|request|application>=<pattern>]*");
		builder.append(" [<paramSpec>]*\n");
				
		builder.append("\nDefinitions:\n");
		builder.append("  <vm>\t\t\tThe VM index when running in a cluster environment.\n");
		builder.append("  <adaptive>\t\tEnables the adaptive or full allocation trace.\n\t\t\t");
		builder.append("Default is 'false'.\n");
		builder.append("  <line_nrs>\t\tIf true we include line number information.\n\t\t\tDefault is true\n");
		builder.append(ParameterDescriptions.getThreadFilterDescription(0) + "\n");
		builder.append("  <paramSpec>\t\tDefines a method parameter which values are profiled in addition.\n\t\t\tWithin the analysis, the object allocations can be accounted to the \n\t\t\tindividual method invocations and parameter values.\n\n\t\t\tFor details refer to 'start method parameter trace -help'.\n");
		builder.append("\t\t\tDefault is no parameter definitions."); 
		
		return builder.toString();
	}

	@Override
	protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		// Without an "adaptive" argument the default false applies, which selects the full rather
		// than the adaptive trace below.
		final boolean adaptive = Argument.getBooleanValue(args, StartAllocationTraceCommand.KEY_ADAPTIVE, StartAllocationTraceCommand.VALUE_DEFAULT_ADAPTIVE);
		// Line numbers are on unless the user passes line_nrs=false.
		final boolean includeLinrNrs = Argument.getBooleanValue(args, "line_nrs", true);
		final ThreadFilter filter= this.createThreadFilter(args);
		// Reads the spec, description, method, index, includeType and modifier keys from the same
		// argument array as the filter and flags; the list is empty when no "spec" key is present.
		final List<RequestedMethodParameter> specList = StartMethodParameterTraceCommand.createParameterList(args);
				
		// print the options for debugging
		if (JvmProfController.DEBUG) {
			final StringBuilder builder = new StringBuilder("JvmProfController: Created Options ");
			builder.append("adaptive=").append(adaptive);
			builder.append(" line_nrs=").append(includeLinrNrs);
			builder.append(" threadFilter=").append(filter);
			builder.append(" parameter=").append(StartMethodParameterTraceCommand.toString(specList));
			JvmProfController.getLogWriter().println(builder.toString());
		}

		Command cmd = null;
		// Only the line-number setting is changed on this configuration afterwards, and only when
		// it is switched off; a true value leaves the configuration's own default in place.
		final AllocationTraceConfiguration config = new AllocationTraceConfiguration(AllocationTraceType.NO_OBJECT_IDS);
		config.setAllocatedObjectThreadFilter(filter);
		if (!includeLinrNrs) {
			config.setIncludeLineNrs(false);
		}
		
		// if we have a method parameter request, ensure that we have the capabilities
		if (!specList.isEmpty() && !execEnv.getCapabilities().hasMethodParameterTrace()) {
			return false;
		}
		
		// Four cases: no specs and adaptive gives the adaptive trace, no specs and not adaptive
		// gives the full trace, and with specs the matching Mpt variant receives the list plus
		// three true flags and a final false, the same values the method parameter trace command
		// passes.
		if (specList.isEmpty()) {
			cmd = adaptive ? memCmdFactory.createEnableAdaptiveAllocationTraceCommand(config) : memCmdFactory.createEnableAllocationTraceCommand(config);
		} else {
			cmd = adaptive ? memCmdFactory.createEnableAdaptiveAllocationMptTraceCommand(config, specList, true, true, true, false)
						   : memCmdFactory.createEnableAllocationMptTraceCommand(config, specList, true, true, true, false);
		}
		
		// Any non-null message counts as failure; the message text is not printed here.
		final String errorMessage = execEnv.executeAndWait(cmd);
		if (errorMessage != null) {
			return false;
		}
		
		return true;
	}
	
}
