/*
 * Prints the execution environment's history list, one entry per line. Each line is prefixed with
 * the entry's zero-based index, formatted by JvmProfConsole.getPaddedNumber with 4 as its second
 * argument. It always reports success.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;
import com.sap.jvm.profiling.tools.jvmprof.JvmProfConsole;

/**
 * Display the history of the commands executed within JvmProf.
 */
public class HistoryCommand extends JvmProfCommand {

	@Override
	public String getHelpText() {
		return "shows a list of the commands executed";
	}

	@Override
	public String getDetailedHelpText() {
		StringBuilder builder = new StringBuilder();
		builder.append("Usage: ").append(getOpcode()).append("\n");
		return builder.toString();
	}

	@Override
	public String getOpcode() {
		return "history";
	}

	@Override
	protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) {

		// Iterate through all past commands
		System.out.println("History:");
		for (int i = 0; i < execEnv.getHistory().size(); i++) {
			// Each history entry is cast to String, so an entry of any other type would throw
			// ClassCastException here.
			String element = (String) execEnv.getHistory().get(i);
			System.out.println(JvmProfConsole.getPaddedNumber(i, 4) + ": " + element);
		}

		// Done.
		return true;

	}

}
