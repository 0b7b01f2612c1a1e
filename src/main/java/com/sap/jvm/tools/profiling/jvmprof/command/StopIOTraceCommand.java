/*
 * Console command that sends one disable-I/O-trace command to the target VM and waits for its
 * result. getOpcode gives the command words, getHelpText the one-line summary, and
 * getDetailedHelpText a usage page built from the opcode.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.io.command.IOCommandFactory;
import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;

import java.io.IOException;

/**
 * This command disables the I/O trace.
 */
public final class StopIOTraceCommand extends ProfilingCommand {

	/**
	 * Created once at class loading and shared by every instance of this command.
	 */
	private static final IOCommandFactory ioCmdFactory = ProfilingFactory.createIOCommandFactory();

	public String getOpcode() {
		return "stop I/O trace";
	}

    public String getHelpText() {
        return "stops an I/O trace inside a VM";
    }

	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();

		// Builds the usage line from getOpcode, so renaming the opcode keeps the help in step; the
		// optional <vm> index is defined below.
		builder.append("Usage: ").append(this.getOpcode()).append(" [<vm>]\n");
		builder.append("\nDefinitions:\n");
		builder.append("  <vm>\t\tThe VM index when running in a cluster environment.\n");
		return builder.toString();
	}

	@Override
	protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		final Command cmd = ioCmdFactory.createDisableIOTraceCommand();
		// Null means success; any error text makes the command report false.
		return execEnv.executeAndWait(cmd) == null;
	}

}
