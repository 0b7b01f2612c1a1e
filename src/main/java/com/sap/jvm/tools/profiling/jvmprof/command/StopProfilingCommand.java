/*
 * Console command that sends one core disable-heart-beat command to the target VM and waits for
 * the result. The opcode, one-line help and detailed usage follow the same pattern as the other
 * stop commands, with the usage built from the opcode and an optional VM index.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.core.command.CoreCommandFactory;
import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;

import java.io.IOException;

/**
 * This command ends a profiling run by disabling the heart beat that StartProfilingCommand enabled.
 */
public final class StopProfilingCommand extends ProfilingCommand {

	/**
	 * Created once at class loading and shared by every instance of this command.
	 */
	private static final CoreCommandFactory coreCmdFactory = ProfilingFactory.createCoreCommandFactory();

	public String getOpcode() {
		return "stop profiling";
	}

    public String getHelpText() {
        return "stops a profiling run inside a VM";
    }

	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();

		// Uses getOpcode so that the usage line matches the words the console accepts for this
		// command.
		builder.append("Usage: ").append(this.getOpcode()).append(" [<vm>]\n");
		builder.append("\nDefinitions:\n");
		builder.append("  <vm>\t\tThe VM index when running in a cluster environment.\n");
		return builder.toString();
	}

	@Override
	protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		final Command cmd = coreCmdFactory.createDisableHeartBeatCommand();
		// Null means success; any error text makes the command report false.
		return execEnv.executeAndWait(cmd) == null;
	}

}
