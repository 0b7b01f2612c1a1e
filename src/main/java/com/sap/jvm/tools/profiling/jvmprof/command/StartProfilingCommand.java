/*
 * Starts a profiling run by sending a single heartbeat-enable command from the core command
 * factory and waiting for the VM's answer, returning true when no error message comes back.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.CoreCommandFactory;
import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;

import java.io.IOException;

/**
 * This command starts the profiling inside a VM.
 */
public final class StartProfilingCommand extends ProfilingCommand {

	/**
	 * Created once when the class loads and shared by every instance.
	 */
	private static final CoreCommandFactory coreCmdFactory = ProfilingFactory.createCoreCommandFactory();

	private final static String KEY_DESTINATION_FILE = "dest";
	
	public String getHelpText() {
        return "starts a profiling run inside a VM";
    }
	
	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();
		
		// Because the usage line is built from KEY_DESTINATION_FILE, the key named in the help
		// text always matches the constant.
		builder.append("Usage: ").append(this.getOpcode()).append(" [<vm>]").append(" <").append(StartProfilingCommand.KEY_DESTINATION_FILE).append("=myProfiling.prf>\n");
		builder.append("\nDefinitions:\n");
		builder.append("  <vm>\t\tThe VM index when running in a cluster environment.\n");
		builder.append("  <").append(StartProfilingCommand.KEY_DESTINATION_FILE).append(">\tThe name of the file where the profiling data gets stored.");
		return builder.toString();
	}

	public String getOpcode() {
		return "start profiling";
	}

	@Override
	protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {

		// Only a null result counts as success; any message is discarded and becomes false.
		final String errorMessage = execEnv.executeAndWait(coreCmdFactory.createEnableHeartBeatCommand());
		if (errorMessage == null) {
			return true;
		}
		
		return false;
	}
}
