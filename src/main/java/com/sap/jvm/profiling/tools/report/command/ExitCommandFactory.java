/*
 * Supplies help text and completion proposals for "exit" and "quit", but builds no command object
 * for either.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.List;

public final class ExitCommandFactory implements ReportCommandFactory {

	private static final String EXIT = "exit";
	private static final String QUIT = "quit";
	
	/**
	 * Returns null for every input, so this factory never turns text into a command.
	 */
	public ReportCommand create(String command) throws JvmProfReportException {
		return null;
	}

	public boolean printUsage(String commandPrefix) {
		if(commandPrefix != null) {
			String prefix = commandPrefix.trim();
			// A trimmed prefix of either word prints the help, for example "q" or "ex". Any other
			// non-null prefix returns false.
			if(!(EXIT.startsWith(prefix) || QUIT.startsWith(prefix))) {
				return false;
			}
		}
		
		System.out.println("Stop the profiling report handling");
		System.out.println();
		System.out.println("Usage:");
		System.out.println("  "+EXIT);
		System.out.println("  "+QUIT);
		System.out.println();
	    return true;
	}

	/**
	 * An empty prefix proposes both words.
	 */
	public void getCommandProposals(String commandPrefix, List<String> commands, ReportExecutionContext executionContext) {
		if(EXIT.startsWith(commandPrefix)) {
			commands.add(EXIT);
		}
		if(QUIT.startsWith(commandPrefix)) {
			commands.add(QUIT);
		}
	}
	
}
