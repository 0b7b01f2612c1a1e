/*
 * Reads a snapshot name, a delta flag and an optional trace selector from the parsed arguments,
 * maps the selector to a ProfilingTraceType, and sends one snapshot marker command through the
 * execution environment, waiting for its reply. The command factory is a static field shared by
 * all instances. The command returns true to JvmProfCommand.execute only when the environment
 * returns no error message. An InvalidVmException thrown while sending propagates to execute,
 * which prints a message and returns false.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.command.CoreCommandFactory;
import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;

import java.io.IOException;

// $codepro.audit.disable importOrder, packageOrder, numericLiterals, com.instantiations.assist.eclipse.analysis.audit.rule.effectivejava.alwaysOverridetoString.alwaysOverrideToString, com.instantiations.assist.eclipse.analysis.unusedCode.deadCode
/**
 * Command to create snapshots.
 */
public final class CreateSnapshotCommand extends ProfilingCommand {

    /**
     * Created once when the class is loaded and reused for every snapshot request.
     */
    private static final CoreCommandFactory coreCmdFactory = ProfilingFactory.createCoreCommandFactory();

    /**
     * These keys are matched against the keys built by CommandRegistry.createArguments; for
     * example, the line 'create snapshot name=Run1 delta=false' yields the arguments (name, Run1)
     * and (delta, false).
     */
    private static final String KEY_TRACE = "trace";
    private static final String KEY_NAME = "name"; //$NON-NLS-1$
    private static final String KEY_DELTA = "delta"; //$NON-NLS-1$
    private static final boolean VALUE_DEFAULT_DELTA = true;
    private static final String VALUE_DEFAULT_NAME = "New Snapshot"; //$NON-NLS-1$

    @Override
    public String getOpcode() {
        return "create snapshot"; //$NON-NLS-1$
    }

    @Override
    public String getHelpText() {
        return "creates snapshots for started traces inside a VM"; //$NON-NLS-1$
    }

    @Override
    public String getDetailedHelpText() {
        StringBuilder sb = new StringBuilder();
        // The usage line lists every optional argument, and the quoted "method parameter" is the
        // value that maps to METHOD_PARAMETER_TRACE.
        sb.append("Usage: ").append(getOpcode()).append(" [<vm>]").append(" [<name=MySnapshot>]") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
            .append(" [<delta=true|false>]").append(" [<trace=allocation|performance|\"method parameter\">]\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        sb.append("\nDefinitions:\n").append("  <vm>\t\t\t") //$NON-NLS-1$ //$NON-NLS-2$
            .append(ParameterDescriptions.VM_DESCRIPTION).append("\n").append("  <name>\t\t") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            .append(ParameterDescriptions.SNAPSHOT_NAME_DESCRIPTION).append("\n").append("\t\t\t") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append("Default is '" + VALUE_DEFAULT_NAME + "'.\n").append("  <delta>\t\t") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            .append(ParameterDescriptions.SNAPSHOT_DELTA_DESCRIPTION).append("\n").append("\t\t\t") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            .append("Default is '" + VALUE_DEFAULT_DELTA + "'.\n") //$NON-NLS-1$ //$NON-NLS-2$
            .append("  <trace>\t\t") //$NON-NLS-1$ //$NON-NLS-2$
            .append(ParameterDescriptions.SNAPSHOT_TRACE_DESCRIPTION).append("\n").append("\t\t\t") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append("Default is '*' (all started traces).\n"); //$NON-NLS-1$
        return sb.toString();
    }

    @Override
    protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
        String name = Argument.getStringValue(args, KEY_NAME, VALUE_DEFAULT_NAME);
        boolean delta = Argument.getBooleanValue(args, KEY_DELTA, VALUE_DEFAULT_DELTA);
        String trace = Argument.getStringValue(args, KEY_TRACE, null);

        // Starts from ALL_TRACES, so both a missing trace argument and any value other than the
        // three matched strings select all started traces; because the match uses case-sensitive
        // equals, 'Allocation' also falls back to all traces.
        ProfilingTraceType traceType = ProfilingTraceType.ALL_TRACES;
        if (trace != null) {
            if (trace.equals("allocation")) {
                traceType = ProfilingTraceType.ALLOCATION_TRACE;
            } else if (trace.equals("performance")) {
                traceType = ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE;
            } else if (trace.equals("method parameter")) {
                traceType = ProfilingTraceType.METHOD_PARAMETER_TRACE;
            }
        }

        // A null result counts as success and any other string counts as failure.
        String errorMessage = execEnv.executeAndWait(coreCmdFactory.createSnapshotMarkerCommand(traceType, name, delta));
        return errorMessage == null;
    }
}
