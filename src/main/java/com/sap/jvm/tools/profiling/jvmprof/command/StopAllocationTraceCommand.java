/*
 * Disables a running allocation trace. It picks the Mpt stop command when the connection state
 * reports method parameter tracing as enabled and the plain stop command otherwise, then returns
 * true when executeAndWait gives back no error message.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;

import java.io.IOException;

/**
 * This command disables the allocation trace
 */
public final class StopAllocationTraceCommand extends ProfilingCommand {

	/**
	 * Created once when the class loads and shared by every instance.
	 */
	private static final MemoryCommandFactory memCmdFactory = ProfilingFactory.createMemoryCommandFactory();

	public String getOpcode() {
		return "stop allocation trace";
	}

    public String getHelpText() {
        return "stops an allocation trace inside a VM";
    }		
    
	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();
		
		builder.append("Usage: ").append(this.getOpcode()).append(" [<vm>]\n");
		builder.append("\nDefinitions:\n");
		builder.append("  <vm>\t\tThe VM index when running in a cluster environment.\n");
		return builder.toString();
	}

	@Override
	protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		// The connection state, not the arguments, decides which variant is sent; no argument is
		// read here.
		final Command cmd = execEnv.getConnectionState().isMptEnabled() ? memCmdFactory.createDisableAllocationMptTraceCommand() : memCmdFactory.createDisableAllocationTraceCommand();

		// Blocks until the VM answers; a non-null message is discarded and becomes false.
		final String errorMessage = execEnv.executeAndWait(cmd);
		if (errorMessage == null) {
			return true;
		}
		
		return false;
	}

}
