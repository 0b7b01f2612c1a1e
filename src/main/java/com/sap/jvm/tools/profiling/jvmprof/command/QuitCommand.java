/*
 * Handles the "quit" console command by ending the whole JVM process with exit status zero; the
 * help methods only report the opcode and a one-line usage.
 */
package com.sap.jvm.tools.profiling.jvmprof.command;

import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;

/**
 * This command quits the program.
 */
public final class QuitCommand extends JvmProfCommand {
	
    public String getHelpText() {
        return "quits the program";
    }
	
	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();
		builder.append("Usage: ").append(this.getOpcode()).append("\n");
		return builder.toString();
	}

	public String getOpcode() {
		return "quit";
	}

	protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) {
		// Exits at once, so no caller of executeInternal ever receives a result.
		System.exit(0);

		// does not come here
		return true;
	}
}
