/*
 * Recognizes graph type commands, prints their usage and proposes completions for them while a
 * value set controller is current. create strips the fixed prefix and passes the rest to
 * GraphTypeCommand, which checks the word only when it runs.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.ValueSetResourceController;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.List;

/**
 * The graph type command factory.
 */
public class GraphTypeCommandFactory implements ReportCommandFactory {
	
	private static String GRAPH_TYPE_PREFIX = "graph type ";

	/**
	 * Full commands offered as completions once the typed text is no longer a strict start of the
	 * prefix.
	 */
	private static String[] CHOICES = {GRAPH_TYPE_PREFIX + "pie", 
									   GRAPH_TYPE_PREFIX + "bar", 
									   GRAPH_TYPE_PREFIX + "percent-bar"};
									   
	
	public ReportCommand create(final String command) {
		String c = command.trim();
		// Example: "  graph type   bar " trims to "graph type   bar", matches the prefix and
		// yields the word "bar"; input without the prefix returns null to signal no match.
		if (!c.startsWith(GRAPH_TYPE_PREFIX)) {
			return null;
		}
		String file = c.substring(GRAPH_TYPE_PREFIX.length()).trim();
		return new GraphTypeCommand(file);		
	}

	public boolean printUsage(final String commandPrefix) {
		if (commandPrefix != null) {
			final String prefix = commandPrefix.trim();
			// Usage is shown when the trimmed prefix is a shorter start of "graph type " (such as
			// "", "graph" or "graph type", since trimming drops the trailing space) or when it
			// begins with the whole prefix (such as "graph type pie"); anything else returns false
			// with no output.
			if ((prefix.length() >= GRAPH_TYPE_PREFIX.length() || !GRAPH_TYPE_PREFIX.startsWith(prefix))
				&& (prefix.length() < GRAPH_TYPE_PREFIX.length() || !prefix.startsWith(GRAPH_TYPE_PREFIX))) {
					return false;
				}
		}
		
		System.out.println("Sets the graph type for appropriate statistics");
		System.out.println();
		
		System.out.println("Usage:");
		System.out.println("  graph type <pie|bar|percent-bar>");
		System.out.println();
		
		System.out.println("Definitions:");
		System.out.println("  <pie>                  Displays the data as a pie graph.");
		System.out.println("  <bar>                  Displays the data as a bar graph.");
		System.out.println("  <percent-bar>          Displays the data as a bar graph using percentages.");
		System.out.println();

		return true;
	}

	public void getCommandProposals(final String commandPrefix, final List<String> commands, final ReportExecutionContext executionContext) {
		Object context = executionContext.getController();
		if (!(context instanceof ValueSetResourceController)) {
			return;
		}

		// Only while the typed text is a strict start of the prefix is the bare prefix proposed;
		// e.g. "gr" gives "graph type ", while "graph type b" gives only "graph type bar". The
		// text is not trimmed here.
		if (GRAPH_TYPE_PREFIX.startsWith(commandPrefix) && !GRAPH_TYPE_PREFIX.equals(commandPrefix)) {
			commands.add(GRAPH_TYPE_PREFIX);
		} else {
			for (String choice : CHOICES) {
				if (choice.startsWith(commandPrefix)) {
					commands.add(choice);
				}
			}
		}
	}
	
}
