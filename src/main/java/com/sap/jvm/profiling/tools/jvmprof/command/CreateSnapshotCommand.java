/*
 * Reads the optional name, delta and trace arguments, turns the trace argument into a
 * ProfilingTraceType and sends one snapshot-marker command through the execution environment. The
 * result is reduced to a boolean. Key and default constants feed both the argument parsing and the
 * help text, so changing one changes both.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.command.CoreCommandFactory;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;

/**
 * Marks snapshots for started traces. The defaults are delta snapshots named "New Snapshot" across
 * all traces.
 */
public final class CreateSnapshotCommand extends ProfilingCommand {

    // Create CommandFactories
    private static final CoreCommandFactory coreCmdFactory =
		ProfilingFactory.createCoreCommandFactory();

    /* JvmProf command keys allowed */
    private static final String KEY_TRACE = "trace";
    /**
     * Each key is used both to read its argument and to label it in the usage text.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_DELTA = "delta";

    /**
     * Snapshots are delta snapshots unless the caller passes delta=false.
     */
    private static final boolean VALUE_DEFAULT_DELTA = true;

    private static final String VALUE_DEFAULT_NAME = "New Snapshot";

    /**
     * {@inheritDoc}
     */
    public String getOpcode() {
        // Also printed at the start of the usage line built by getDetailedHelpText.
        return "create snapshot";
    }

    /**
     * {@inheritDoc}
     */
    public String getHelpText() {
        return "creates snapshots for started traces inside a VM";
    }

    /**
     * {@inheritDoc}
     */
    public String getDetailedHelpText() {
        StringBuilder builder = new StringBuilder();
        // The trace names listed here should match those tested in executeInternal.
        builder.append("Usage: ").append(getOpcode()).append(" [<vm>]").append(" [<")
                .append(KEY_NAME).append("=MySnapshot>]").append(" [<").append(KEY_DELTA)
                .append("=true|false>]").append(" [<").append(KEY_TRACE)
                .append("=allocation|performance|\"method parameter\"|" + "io|network|synchronization|gc>]\n");
        // Defaults are appended from the constants, so the boolean default prints as 'true'.
        builder.append("\nDefinitions:\n")
                .append("  <vm>\t\t\tThe VM index when running in a cluster environment.\n")
                .append("  <").append(KEY_NAME).append(">\t\tThe name of the snapshot.\n")
                .append("\t\t\tDefault is '").append(VALUE_DEFAULT_NAME).append("'.\n")
                .append("  <").append(KEY_DELTA).append(">\t\tIf set to 'true', only delta snapshots are created.")
                .append("\n\t\t\tDefault is '").append(VALUE_DEFAULT_DELTA).append("'.\n").append("  <")
                .append(KEY_TRACE)
                .append(">\t\tThe name of the trace for which snapshots have to created.\n")
                .append("\t\t\tDefault is '*' (all started traces).\n");
        return builder.toString();
    }

    @Override    
    protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv)
            throws InvalidVmException, IOException {
        String name = Argument.getStringValue(args, KEY_NAME, VALUE_DEFAULT_NAME);
        boolean delta = Argument.getBooleanValue(args, KEY_DELTA, VALUE_DEFAULT_DELTA);
        // A null default marks the trace key as absent.
        String trace = Argument.getStringValue(args, KEY_TRACE, null);
        // Covers both the absent key and any name not matched below.
        ProfilingTraceType traceType = ProfilingTraceType.ALL_TRACES;
        // Names must match exactly and are case-sensitive. An absent or unrecognized name keeps
        // ALL_TRACES.
        if (trace != null) {
            // For example, trace=Allocation fails this case-sensitive test and every later one, so
            // all traces get snapshots and no error is reported.
            if (trace.equals("allocation")) {
                traceType = ProfilingTraceType.ALLOCATION_TRACE;
            } else if (trace.equals("performance")) {
                // The user-facing name "performance" selects the hotspot trace type.
                traceType = ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE;
            } else if (trace.equals("method parameter")) {
                // This name contains a space, which is why the usage line shows it in quotes.
                traceType = ProfilingTraceType.METHOD_PARAMETER_TRACE;
            } else if (trace.equals("io")) {
                traceType = ProfilingTraceType.IO_TRACE;
            } else if (trace.equals("network")) {
                traceType = ProfilingTraceType.NETWORK_TRACE;
            } else if (trace.equals("synchronization")) {
                traceType = ProfilingTraceType.SYNCHRONIZATION_TRACE;
            } else if (trace.equals("gc")) {
                traceType = ProfilingTraceType.GC_TRACE;
            }
        }
        // The same name and delta are sent whichever trace type was chosen. An error string
        // returned here is not printed by this method; it only turns into false.
        String errorMessage = execEnv.executeAndWait(coreCmdFactory.createSnapshotMarkerCommand(traceType, name,
                delta));
        // Only a null error message counts as success.
        return (errorMessage == null);
    }
}
