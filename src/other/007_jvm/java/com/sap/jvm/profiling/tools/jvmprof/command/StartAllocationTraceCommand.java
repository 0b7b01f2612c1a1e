/*
 * Enables allocation tracing in the target VM. It reads the adaptive, line-number, id and JRuby
 * flags, a thread filter and any method-parameter specifications from one argument list. Parsing
 * of the parameter specifications is shared with StartMethodParameterTraceCommand. The flags fill
 * an AllocationTraceConfiguration, and the VM's capabilities are checked against what was
 * requested. One of four memory commands is then chosen, depending on the adaptive flag and on
 * whether any parameter specifications were given. The result is true only when executeAndWait
 * returns no error message.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;
import com.sap.jvm.profiling.tools.jvmprof.JvmProf;

import java.io.IOException;
import java.util.List;

/**
 * This command enables the allocation trace in a VM.
 */
public final class StartAllocationTraceCommand extends ProfilingCommand {

    private final static MemoryCommandFactory memCmdFactory = ProfilingFactory.createMemoryCommandFactory();

    // command specific keys
    private final static String KEY_ADAPTIVE = "adaptive";
    /**
     * Adaptive tracing is off unless the argument asks for it, so the full allocation trace is the
     * default.
     */
    private final static boolean VALUE_DEFAULT_ADAPTIVE = false;

    /**
     * @see com.sap.jvm.profiling.tools.jvmprof.command.ProfilingCommand#getOpcode()
     */
    @Override
    public String getOpcode() {
        return "start allocation trace";
    }

    /**
     * @see com.sap.jvm.profiling.tools.jvmprof.command.ProfilingCommand#getHelpText()
     */
    @Override
    public String getHelpText() {
        return "starts the allocation trace inside a VM";
    }

    /**
     * @see com.sap.jvm.profiling.tools.jvmprof.command.ProfilingCommand#getDetailedHelpText()
     */
    @Override
    public String getDetailedHelpText() {

        StringBuilder builder = new StringBuilder();

        builder.append("Usage: ").append(getOpcode()).append(" [<line_nrs=true|false>] ").append(
            " [<ids=true|false>] ").append(" [<jruby=true|false>] ").append(" [<vm>] ").append(
            "[<user|session|request|application>=<pattern>]*").append(" [<paramSpec>]*\n");

        builder.append("\nDefinitions:\n");
        builder.append("  <vm>\t\t\tThe VM index when running in a cluster environment.\n");
        builder.append("  <adaptive>\t\tEnables the adaptive or full allocation trace.\n\t\t\t").append(
            "Default is 'false'.\n");
        builder.append("  <line_nrs>\t\tIf true we include line number information.\n");
        builder.append("  <ids>\t\tIf true we include ids for every allocation.\n\t\t\t").append(
            "Default is true\n");
        builder.append("  <jruby>\t\tIf true we add special support for JRuby.\n\t\t\t").append(
            "Default is false\n");
        builder.append(ParameterDescriptions.getThreadFilterDescription(0) + "\n");
        builder.append("  <paramSpec>\t\tDefines a method parameter which values are profiled in addition.").append('\n');
        builder.append("\t\t\tWithin the analysis, the object allocations can be accounted to the \n");
        builder.append("\t\t\tindividual method invocations and parameter values.\n\n");
        builder.append("\t\t\tFor details refer to 'start method parameter trace -help'.\n");
        builder.append("\t\t\tDefault is no parameter definitions.");

        return builder.toString();
    }

    @Override
    protected boolean executeInternal(Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
        
        boolean adaptive = Argument.getBooleanValue(args, KEY_ADAPTIVE, VALUE_DEFAULT_ADAPTIVE);

        // Line numbers and object ids default to on, JRuby support to off, matching the help text
        // above.
        boolean includeLinrNrs = Argument.getBooleanValue(args, "line_nrs", true);
        boolean include_ids = Argument.getBooleanValue(args, "ids", true);
        boolean supportJRuby = Argument.getBooleanValue(args, "jruby", false);
        ThreadFilter filter = createThreadFilter(args);
        // Reads the same argument array; the list is empty when no spec key is present, and that
        // empty state selects the plain commands below.
        List<RequestedMethodParameter> specList = StartMethodParameterTraceCommand.createParameterList(args);

        
        // Only builds and logs the option summary in debug mode; nothing here affects the command
        // that is sent.
        if(JvmProf.DEBUG) {

            StringBuilder builder = new StringBuilder("JvmProf: Created Options ");
            builder.append("adaptive=").append(adaptive);
            builder.append(" line_nrs=").append(includeLinrNrs);
            builder.append(" ids=").append(include_ids);
            builder.append(" jruby=").append(supportJRuby);
            builder.append(" threadFilter=").append(filter);
            builder.append(" parameter=").append(StartMethodParameterTraceCommand.toString(specList));

            JvmProf.getLogWriter().println(builder.toString());
        }


        Command cmd = null;
        // The ids flag picks the trace type: true gives WITH_OBJECT_IDS, false gives
        // NO_OBJECT_IDS.
        final AllocationTraceConfiguration config = 
            new AllocationTraceConfiguration(include_ids ? AllocationTraceType.WITH_OBJECT_IDS : AllocationTraceType.NO_OBJECT_IDS);
        config.setAllocatedObjectThreadFilter(filter);
        config.setIncludeLineNrs(includeLinrNrs);
        config.setSupportsJRuby(supportJRuby);

        // Capability checks run after the configuration is built but before any command is sent; a
        // failed check returns false without printing a message.
        if (!specList.isEmpty() && !execEnv.getCapabilities().hasMethodParameterTrace()) {
            
            return false;
        }
        
        // Requesting JRuby support fails the whole command when the VM's system info does not
        // allow JRuby in the allocation trace.
        if (supportJRuby && !execEnv.getCapabilities().getSystemInfo().supportsJRubyInAllocTrace()) {
            
            return false;
        }

        // Four outcomes: no specs with adaptive gives the adaptive command, no specs without
        // adaptive gives the plain command, and with specs the matching Mpt variant also receives
        // the specification list.
        if (specList.isEmpty()) {

            cmd = adaptive ? 
                    memCmdFactory.createEnableAdaptiveAllocationTraceCommand(config) : memCmdFactory.createEnableAllocationTraceCommand(config);
        } else {

            cmd = adaptive ? 
                    memCmdFactory.createEnableAdaptiveAllocationMptTraceCommand(config, specList, true, true, true) : 
                        memCmdFactory.createEnableAllocationMptTraceCommand(config, specList, true, true, true);
        }

        // Blocks until the VM answers; null means the trace was enabled.
        final String errorMessage = execEnv.executeAndWait(cmd);

        return errorMessage == null;
    }
}
