/*
 * Starts time-based sampling of threads in the VM, optionally combined with method parameter
 * tracing. The arguments supply the sleeping-thread flag, the thread filter and any parameter
 * specs, with the specs parsed by StartMethodParameterTraceCommand.createParameterList. A
 * non-empty spec list requires the method parameter capability and selects the Mpt factory method.
 * The command returns true only when executeAndWait returns no error message.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.method.command.MethodCommandFactory;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;

import java.io.IOException;
import java.util.List;

/**
 * This command enables a performance hotspot trace which is based on time sampling.
 */
public final class StartPerformanceHotspotTrace extends ProfilingCommand {
	
	/**
	 * Created once when the class loads and shared by every instance.
	 */
	private final static MethodCommandFactory methodCmdFactory = ProfilingFactory.createMethodCommandFactory();
	
	private final static String KEY_IGNORE_SLEEPING_THREADS = "ignoreSleepingThreads";
	
	/**
	 * Sleeping threads are skipped unless the user passes ignoreSleepingThreads=false.
	 */
	private final static boolean VALUE_DEFAULT_IGNORE_SLEEPING_THREADS = true;
	
	/**
	 * No console argument sets this value; it is passed unchanged to both factory methods.
	 */
	private final static int VALUE_DEFAULT_MAX_STACK_TRACE_SIZE = -1;
	
	public String getOpcode() {
		return "start performance hotspot trace";
	}

    public String getHelpText() {
        return "Starts the performance hotspot trace inside a VM";
    }

	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();
		
		builder.append("Usage: ").append(this.getOpcode()).append(" [<vm>]").append(" [<ignoreSleepingThreads=true|false>] ");
		builder.append("[<user|session|request|application>=<pattern>]*").append(" ");
		builder.append("[<paramSpec>]*\n");
		
		builder.append("\nDefinitions:\n");
		builder.append("  <vm>\t\t\t\tThe VM index when running in a cluster environment.\n");
		builder.append("  <ignoreSleepingThreads>\tIf set to 'true', sleeping threads are not sampled.\n\t\t\t\tDefault is 'true'.\n");
		builder.append( ParameterDescriptions.getThreadFilterDescription(1) + "\n");
		builder.append("  <paramSpec>\t\t\tDefines a method parameter which values are profiled in addition.\n\t\t\t\t");
		builder.append("Within the analysis, the cpu and sleeping times can be accounted\n\t\t\t\t");
		builder.append("to the individual method invocations and parameter values.\n\n\t\t\t\t");
		builder.append("For details refer to 'start method parameter trace -help'.\n\t\t\t\t");
		builder.append("Default is no parameter definitions."); 
		
		return builder.toString();
	}

	@Override
	protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		final boolean ignoreSleepingThreads = Argument.getBooleanValue(args, KEY_IGNORE_SLEEPING_THREADS, VALUE_DEFAULT_IGNORE_SLEEPING_THREADS);
		final ThreadFilter filter= this.createThreadFilter(args);
		// Empty when no "spec" argument is given, which keeps the plain sampling path below.
		final List<RequestedMethodParameter> specList = StartMethodParameterTraceCommand.createParameterList(args);
		
		// if we have a method parameter request, ensure that we have the capabilities
		if (!specList.isEmpty() && !execEnv.getCapabilities().hasMethodParameterTrace()) {
			return false;
		}
		
		Command cmd = null;
		// The Mpt variant takes the same stack size, sleep flag and filter, plus the spec list, three
		// true flags and no stack traces in exit events.
		if (specList.isEmpty()) {
			// This console has no smooth (safepoint) sampling option, so smooth is false.
			cmd = methodCmdFactory.createEnableTimeBasedSamplingCommand(
					VALUE_DEFAULT_MAX_STACK_TRACE_SIZE, ignoreSleepingThreads, filter, false);
		} else {
			cmd = methodCmdFactory.createEnableTimeBasedSamplingMptCommand(
					VALUE_DEFAULT_MAX_STACK_TRACE_SIZE, ignoreSleepingThreads, filter, false, specList, true, true, true, false);
		}
		// Waits for the VM's answer; any error text is dropped and only false is reported.
		final String errorMessage = execEnv.executeAndWait(cmd);
		if (errorMessage != null) {
			return false;
		}
		
		return true;
	}
}
