/*
 * Describes the history command for usage output and completion but builds no command: create
 * returns null for every input.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.List;

/**
 * The history command factory.
 */
public final class HistoryCommandFactory implements ReportCommandFactory {
	private static final String HISTORY = "history";
	
	
	public ReportCommand create(final String command) throws JvmProfReportException {
		return null;
	}

	public boolean printUsage(final String commandPrefix) {
		if (commandPrefix != null) {
			final String prefix = commandPrefix.trim();
			// A null prefix or any start of "history", including the empty string, prints the
			// usage; other prefixes return false with no output.
			if (!HISTORY.startsWith(prefix)) {
				return false;
			}
		}
		
		System.out.println("Shows the history of the commands");
		System.out.println();
		
		System.out.println("Usage:");
		System.out.println("  " + HISTORY);
		System.out.println();

		return true;
	}

	public void getCommandProposals(final String commandPrefix, final List<String> commands, final ReportExecutionContext executionContext) {
		// Proposes "history" when the typed text is a start of it, e.g. "hi".
		if (HISTORY.startsWith(commandPrefix)) {
			commands.add(HISTORY);
		}
	}
	
}
