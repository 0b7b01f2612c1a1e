/*
 * Console command that sends one disable-method-parameter-trace command to the target VM and waits
 * for its result. The opcode string supplies the words typed at the console, and the detailed help
 * repeats it in the usage line together with the optional VM index.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.method.command.MethodCommandFactory;
import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;

import java.io.IOException;

/**
 * This command disables the method parameter trace.
 */
public final class StopMethodParameterTraceCommand extends ProfilingCommand {

	/**
	 * Created once at class loading and shared by every instance, so no factory is built per
	 * execution.
	 */
	private static final MethodCommandFactory methodCmdFactory = ProfilingFactory.createMethodCommandFactory();

	public String getOpcode() {
		return "stop method parameter trace";
	}

    public String getHelpText() {
        return "stops the method parameter trace inside a VM";
    }

	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();

		// Built from getOpcode rather than repeating the literal, so the usage text and the
		// accepted command words cannot drift apart.
		builder.append("Usage: ").append(this.getOpcode()).append(" [<vm>]\n");
		builder.append("\nDefinitions:\n");
		builder.append("  <vm>\t\tThe VM index when running in a cluster environment.\n");
		return builder.toString();
	}

	@Override
	protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		final Command cmd = methodCmdFactory.createDisableMethodParameterTraceCommand();
		// Null means success; any error text makes the command report false.
		return execEnv.executeAndWait(cmd) == null;
	}

}
