/*
 * Enables time-based sampling, the performance hotspot trace, in the target VM. It reads the
 * ignoreSleepingThreads flag, a thread filter and any method-parameter specifications from the
 * arguments. The specifications are parsed by StartMethodParameterTraceCommand. An empty
 * specification list selects the plain sampling command; otherwise the Mpt variant also carries
 * the list, after the VM's capability for parameter tracing is checked. The result is true only
 * when executeAndWait returns no error message.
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

/**
 * This command enables the performance hotspot trace in a VM.
 */
public final class StartPerformanceHotspotTrace extends ProfilingCommand {

    private final static MethodCommandFactory methodCmdFactory = ProfilingFactory.createMethodCommandFactory();

    // command specific keys
    private final static String KEY_IGNORE_SLEEPING_THREADS = "ignoreSleepingThreads";
    /**
     * Sleeping threads are skipped unless the argument is set to false.
     */
    private final static boolean VALUE_DEFAULT_IGNORE_SLEEPING_THREADS = true;
    /**
     * No argument sets this value, so every sampling command sent from here carries -1 as its
     * maximum stack trace size.
     */
    private final static int VALUE_DEFAULT_MAX_STACK_TRACE_SIZE = -1;

    /**
     * @see com.sap.jvm.profiling.tools.jvmprof.command.ProfilingCommand#getOpcode()
     */
    @Override
    public String getOpcode() {
        return "start performance hotspot trace";
    }

    /**
     * @see com.sap.jvm.profiling.tools.jvmprof.command.ProfilingCommand#getHelpText()
     */
    @Override
    public String getHelpText() {
        return "Starts the performance hotspot trace inside a VM";
    }

    /**
     * @see com.sap.jvm.profiling.tools.jvmprof.command.ProfilingCommand#getDetailedHelpText()
     */
    @Override
    public String getDetailedHelpText() {

        StringBuilder builder = new StringBuilder();

        builder.append("Usage: ").append(getOpcode()).append(" [<vm>]").append(" [<ignoreSleepingThreads=true|false>] ").append("[<user|session|request|application>=<pattern>]*").append(
            " [<paramSpec>]*\n");

        builder.append("\nDefinitions:\n");
        builder.append("  <vm>\t\t\t\tThe VM index when running in a cluster environment.\n");
        builder.append("  <ignoreSleepingThreads>\tIf set to 'true', sleeping threads are not sampled.\n\t\t\t\t").append(
            "Default is 'true'.\n");

        builder.append(ParameterDescriptions.getThreadFilterDescription(1) + "\n");
        
        builder.append("  <paramSpec>\t\t\tDefines a method parameter which values are profiled in addition.\n\t\t\t\tWithin the analysis, the cpu and sleeping times can be accounted\n\t\t\t\tto the individual method invocations and parameter values.\n\n");
        builder.append("\t\t\t\tFor details refer to 'start method parameter trace -help'.\n");
        builder.append("\t\t\t\tDefault is no parameter definitions.");

        return builder.toString();
    }

    @Override
    protected boolean executeInternal(Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
        
        boolean ignoreSleepingThreads =
            Argument.getBooleanValue(args, KEY_IGNORE_SLEEPING_THREADS, VALUE_DEFAULT_IGNORE_SLEEPING_THREADS);
        // The filter is built from the same argument array the other options come from.
        ThreadFilter filter = createThreadFilter(args);
        List<RequestedMethodParameter> specList = StartMethodParameterTraceCommand.createParameterList(args);

        // Parameter specifications need the method-parameter trace capability; without it the
        // command returns false before anything is sent and prints no message.
        if (!specList.isEmpty() && !execEnv.getCapabilities().hasMethodParameterTrace()) {
            
            return false;
        }

        Command cmd = null;
        // Both branches pass the same stack size, sleep flag and filter; only the Mpt variant adds
        // the specification list.
        if (specList.isEmpty()) {

            cmd =
                methodCmdFactory.createEnableTimeBasedSamplingCommand(VALUE_DEFAULT_MAX_STACK_TRACE_SIZE,
                    ignoreSleepingThreads, filter);
        } else {

            cmd =
                methodCmdFactory.createEnableTimeBasedSamplingMptCommand(VALUE_DEFAULT_MAX_STACK_TRACE_SIZE,
                    ignoreSleepingThreads, filter, specList, true, true, true);
        }

        // Blocks until the VM answers; null means sampling was enabled.
        final String errorMessage = execEnv.executeAndWait(cmd);

        return errorMessage == null;
    }
}
