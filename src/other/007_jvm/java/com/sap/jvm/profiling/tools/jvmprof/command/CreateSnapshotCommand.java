/*
 * Reads a snapshot name, a delta flag and a trace name from the parsed arguments, and maps the
 * trace name to a ProfilingTraceType. It then builds a snapshot-marker command from those three
 * values and hands it to the execution environment, which sends it and waits for the outcome. The
 * command counts as successful only when executeAndWait returns no error message.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.command.CoreCommandFactory;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;

public final class CreateSnapshotCommand extends ProfilingCommand {

	/**
	 * Created once when the class loads and shared by every execution of this command.
	 */
	private static final CoreCommandFactory coreCmdFactory = ProfilingFactory.createCoreCommandFactory();
	@SuppressWarnings("hiding")
	private static final String KEY_TRACE = "trace";
	@SuppressWarnings("hiding")
	private static final String KEY_NAME = "name";
	@SuppressWarnings("hiding")
	private static final String KEY_DELTA = "delta";
	@SuppressWarnings("hiding")
	private static final boolean VALUE_DEFAULT_DELTA = true;
	@SuppressWarnings("hiding")
	private static final String VALUE_DEFAULT_NAME = "New Snapshot";

	@Override
	public String getOpcode() {
		return "create snapshot";
	}

	@Override
	public String getHelpText() {
		return "creates snapshots for started traces inside a VM";
	}

	@Override
	public String getDetailedHelpText() {

		StringBuilder builder = new StringBuilder();
		// The one trace name that holds a space, "method parameter", is shown in quotes in the
		// usage line.
		builder.append("Usage: ").append(getOpcode()).append(" [<vm>]").append(" [<"+ KEY_NAME +"=MySnapshot>]").append(" [<" + KEY_DELTA + "=true|false>]").append(" [<" + KEY_TRACE
				+ "=allocation|performance|\"method parameter\"|io|network|synchronization|gc>]\n");
		builder.append("\nDefinitions:\n").append(
				"  <vm>\t\t\tThe VM index when running in a cluster environment.\n")
				.append("  <"+ KEY_NAME +">\t\tThe name of the snapshot.\n\t\t\tDefault is 'New Snapshot'.\n").append(
						"  <"+ KEY_DELTA +">\t\tIf set to 'true', only delta snapshots are created.\n\t\t\tDefault is 'true'.\n")
				.append(
						"  <"+ KEY_TRACE +">\t\tThe name of the trace for which snapshots have to created.\n\t\t\tDefault is '*' (all started traces).\n");

		return builder.toString();

	}

	@Override
	protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) throws InvalidVmException, IOException {

		// Create Command
		String name = Argument.getStringValue(args, KEY_NAME, VALUE_DEFAULT_NAME);
		// When no delta argument is given, delta snapshots are requested.
		boolean delta = Argument.getBooleanValue(args, KEY_DELTA, VALUE_DEFAULT_DELTA);
		String trace = Argument.getStringValue(args, KEY_TRACE, null);
		// ALL_TRACES is used when no trace argument is given and also when the name matches none
		// of the listed names. Matching uses String.equals, so it is exact and case-sensitive: for
		// example, trace=IO or trace=cpu both fall back to all traces.
		ProfilingTraceType traceType = ProfilingTraceType.ALL_TRACES;
		if (trace != null) {
			if (trace.equals("allocation")) {
				traceType = ProfilingTraceType.ALLOCATION_TRACE;
			} else if (trace.equals("performance")) {
				traceType = ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE;
			} else if (trace.equals("method parameter")) {
				traceType = ProfilingTraceType.METHOD_PARAMETER_TRACE;
			} else if (trace.equals("io")){
				traceType = ProfilingTraceType.IO_TRACE;
			} else if (trace.equals("network")){
				traceType = ProfilingTraceType.NETWORK_TRACE;
			} else if (trace.equals("synchronization")){
				traceType = ProfilingTraceType.SYNCHRONIZATION_TRACE;
			} else if (trace.equals("gc")) {
				traceType = ProfilingTraceType.GC_STATISTIC_TRACE;
			}
		}

		// Send to VM
		String errorMessage;
		// A null error message means success; any non-null text makes the method return false.
		errorMessage = execEnv.executeAndWait(coreCmdFactory.createSnapshotMarkerCommand(traceType, name, delta));

		// Done.
		return errorMessage == null ? true : false;

	}

}
