/*
 * Starts time-based sampling in a target VM from command-line arguments. executeInternal reads two
 * boolean switches, a thread filter and optional method parameter specs. It then picks between a
 * plain sampling command and one that also records parameter values, depending on whether any
 * specs were given. The command is sent through the execution environment, and success means no
 * error message came back.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.method.command.MethodCommandFactory;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;
import java.util.List;

public final class StartPerformanceHotspotTrace extends ProfilingCommand {
	
	/**
	 * Created once when the class loads and shared by every execution of this command.
	 */
	private static final MethodCommandFactory methodCmdFactory = ProfilingFactory.createMethodCommandFactory();
	
	/**
	 * Argument keys, each paired with the default that applies when the key is absent from the
	 * command line.
	 */
	private static final String KEY_IGNORE_SLEEPING_THREADS = "ignoreSleepingThreads";
	private static final boolean VALUE_DEFAULT_IGNORE_SLEEPING_THREADS = true;
	private static final String KEY_SMOOTH_SAMPLING = "smoothSampling";
	private static final boolean VALUE_DEFAULT_SMOOTH_SAMPLING = true;
	
	/**
	 * Passed unchanged as the stack trace size argument to both sampling commands; no argument
	 * sets it.
	 */
	private static final int VALUE_DEFAULT_MAX_STACK_TRACE_SIZE = -1;
	
	@Override
	public String getOpcode() {
		return "start performance hotspot trace";
	}

	@Override
	public String getHelpText() {
		return "Starts the performance hotspot trace inside a VM";
	}

	@Override
	public String getDetailedHelpText() {
		StringBuilder builder = new StringBuilder();
		builder.append("Usage: ").append(getOpcode()).
				append(" [<vm>]").
					append(" [<" + KEY_IGNORE_SLEEPING_THREADS + "=true|false>] ").
					append(" [<" + KEY_SMOOTH_SAMPLING + "=true|false>] ").
					append("[<user|session|request|application>=<pattern>]*").
					append(" [<paramSpec>]*\n");
					
		builder.append("\nDefinitions:\n").
		append("  <vm>\t\t\t\tThe VM index when running in a cluster environment.\n").
		append("  <" + KEY_IGNORE_SLEEPING_THREADS + ">\tIf set to 'true', sleeping threads are not sampled.\n" + 
			   "\t\t\t\tDefault is 'true'.\n").
		
		append("  <" + KEY_SMOOTH_SAMPLING + ">\t\tIf set to 'true', we use smooth sampling.\n" +
			   "\t\t\t\tThis leads to better results (more places in which the Java code\n" + 
			   "\t\t\t\tcan be interrupted), but more overhead.\n" + 
			   "\t\t\t\tDefault is 'true'.\n").
			   
		append(ParameterDescriptions.getThreadFilterDescription(1) + "\n").
		append("  <paramSpec>\t\t\tDefines a method parameter which values are profiled in addition.\n" + 
			   "\t\t\t\tWithin the analysis, the cpu and sleeping times can be accounted\n" +
			   "\t\t\t\tto the individual method invocations and parameter values.\n\n" +
			   "\t\t\t\tFor details refer to 'start method parameter trace -help'.\n" +
			   "\t\t\t\tDefault is no parameter definitions.");
		return builder.toString();
	}

	@Override
	protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		boolean ignoreSleepingThreads = Argument.getBooleanValue(args, KEY_IGNORE_SLEEPING_THREADS, VALUE_DEFAULT_IGNORE_SLEEPING_THREADS);
		boolean smooth = Argument.getBooleanValue(args, KEY_SMOOTH_SAMPLING, VALUE_DEFAULT_SMOOTH_SAMPLING);
		
		ThreadFilter filter = createThreadFilter(args);
		
		// Parameter specs are parsed with the same routine the method parameter trace command
		// uses, so both accept the same syntax.
		List<RequestedMethodParameter> specList = StartMethodParameterTraceCommand.createParameterList(args);
		
		// Asking for parameter values from a VM whose capabilities lack method parameter trace
		// fails early with false, before any command is sent.
		if (!specList.isEmpty() && !execEnv.getCapabilities().hasMethodParameterTrace()) {
			return false;
		}
		
		Command cmd = null;
		
		// An empty spec list selects plain sampling; otherwise the parameter-tracing variant
		// receives the specs plus four fixed flags.
		if (specList.isEmpty()) {
			cmd = methodCmdFactory.createEnableTimeBasedSamplingCommand(VALUE_DEFAULT_MAX_STACK_TRACE_SIZE, ignoreSleepingThreads, filter, smooth);
		}
		else {
			cmd = methodCmdFactory.createEnableTimeBasedSamplingMptCommand(VALUE_DEFAULT_MAX_STACK_TRACE_SIZE, ignoreSleepingThreads, filter, smooth, specList, true, true, true, false);
		}
		
		
		// executeAndWait blocks until the VM answers; a null error message is the only success
		// signal.
		final String errorMessage = execEnv.executeAndWait(cmd);
		
		return (errorMessage == null);
	}

	
}
