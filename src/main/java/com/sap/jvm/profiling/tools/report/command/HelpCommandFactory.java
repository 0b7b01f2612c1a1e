/*
 * Builds help commands from input starting with "help", handing them the registry's factories and
 * an optional filter prefix, and supplies the help usage text and its completion.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportCommandRegistry;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.List;

/**
 * The help command factory.
 */
public final class HelpCommandFactory implements ReportCommandFactory {
	private static final String HELP_PREFIX = "help";
	
	private final ReportCommandRegistry registry;

	public HelpCommandFactory(final ReportCommandRegistry registry) {
		this.registry = registry;
	}
	
	
	public ReportCommand create(final String command) throws JvmProfReportException {
		String c = command.trim();
		if (c.startsWith(HELP_PREFIX)) {
			String prefix = null;
			// Text after "help" and one separator character becomes the filter; e.g. "help graph"
			// gives "graph", while plain "help" keeps null so every factory prints its usage.
			if (c.length() > HELP_PREFIX.length() + 1) {
				prefix = c.substring(HELP_PREFIX.length() + 1).trim();
			}
			// Factories are fetched from the registry when the command is created, not when it
			// runs.
			return new HelpCommand(registry.getCommandFactories(), prefix);
		}
		return null;
	}

	public boolean printUsage(final String commandPrefix) {
		if (commandPrefix != null) {
			final String prefix = commandPrefix.trim();
			// A null prefix, or one that "help" starts with (such as "he" or ""), shows this
			// usage; "helpme" does not.
			if (!HELP_PREFIX.startsWith(prefix)) {
				return false;
			}
		}
		
		System.out.println("Print the usage information of the available commands");
		System.out.println();
		
		System.out.println("Usage:");
		System.out.println("  " + HELP_PREFIX);
		System.out.println("  " + HELP_PREFIX + " <command prefix>");
		System.out.println();

		System.out.println("Definitions:");
		System.out.println("  <command prefix>       The optional prefix of a report command.");
		System.out.println("                         Without prefix the usage information of all commands is shown.");
		System.out.println();
		
		return true;
	}

	public void getCommandProposals(final String commandPrefix, final List<String> commands, final ReportExecutionContext executionContext) {
		// Proposes "help" for any typed text that "help" starts with, including the empty string.
		if (HELP_PREFIX.startsWith(commandPrefix)) {
			commands.add(HELP_PREFIX);
		}
	}

}
