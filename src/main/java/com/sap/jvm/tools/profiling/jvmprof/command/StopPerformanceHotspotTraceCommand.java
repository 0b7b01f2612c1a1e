/*
 * Console command that ends time-based sampling in the target VM and waits for its result. It
 * differs from the other stop commands only in choosing between two disable commands, based on the
 * connection state at the moment it runs. The help text follows the same usage layout built from
 * the opcode.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.method.command.MethodCommandFactory;
import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;

import java.io.IOException;

/**
 * This command disables the performance hotspot trace.
 */
public final class StopPerformanceHotspotTraceCommand extends ProfilingCommand {

	/**
	 * Created once at class loading; both disable variants below come from this one shared
	 * factory.
	 */
	private static final MethodCommandFactory methodCmdFactory = ProfilingFactory.createMethodCommandFactory();

	public String getOpcode() {
		return "stop performance hotspot trace";
	}

    public String getHelpText() {
        return "stops the performance hotspot trace inside a VM";
    }

	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();

		// Built from getOpcode, so the usage line always shows exactly the words this command
		// answers to, followed by the optional VM index.
		builder.append("Usage: ").append(this.getOpcode()).append(" [<vm>]\n");
		builder.append("\nDefinitions:\n");
		builder.append("  <vm>\t\tThe VM index when running in a cluster environment.\n");
		return builder.toString();
	}

	@Override
	protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		// The disable variant follows the connection state's MPT flag, like the two enable variants
		// in StartPerformanceHotspotTrace.
		final Command cmd = execEnv.getConnectionState().isMptEnabled() ? methodCmdFactory.createDisableTimeBasedSamplingMptCommand() : methodCmdFactory.createDisableTimeBasedSamplingCommand();
		// Null means success; any error text makes the command report false.
		return execEnv.executeAndWait(cmd) == null;
	}

}
