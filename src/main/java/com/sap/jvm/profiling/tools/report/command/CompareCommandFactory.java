/*
 * Parses "compare with cache" commands into a CompareCommand, using the default name "OLD" or a
 * name given after "name=". It also prints usage and offers completions, but only while a table
 * statistic is active.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.List;

public final class CompareCommandFactory implements ReportCommandFactory {

	private static final String COMPARE_PREFIX = "compare with cache";
	private static final String NAMED_COMPARE_PREFIX = "compare with cache name=";
	
	public ReportCommand create(String command) throws JvmProfReportException {
		String c = command.trim();
		if(c.equals(COMPARE_PREFIX)) {
			return new CompareCommand("OLD");
		}
		else if(c.startsWith(NAMED_COMPARE_PREFIX)) {
			// The name is everything after "name=", trimmed, for example "compare with cache
			// name=run2" gives "run2".
			String name = c.substring(NAMED_COMPARE_PREFIX.length()).trim();
			return new CompareCommand(name);
		}
		
		return null;
	}

	public boolean printUsage(String commandPrefix) {
		if(commandPrefix != null) {
			String prefix = commandPrefix.trim();
			// Only the plain keyword is checked. Because the named form extends it, a longer
			// prefix such as "compare with cache name" returns false.
			if(!COMPARE_PREFIX.startsWith(prefix)) {
				return false;
			}
		}
		
		System.out.println("Compare the current statistic with a cached statistic");
		System.out.println();
		System.out.println("Usage:");
		System.out.println("  "+COMPARE_PREFIX);
		System.out.println("  "+NAMED_COMPARE_PREFIX+"<entry-name>");
		System.out.println();
		System.out.println("Definitions:");
		System.out.println("  <entry-name>           The optional name of the cached statistic.");
		System.out.println("                         The default name is 'OLD'.");
		System.out.println();
	    return true;
	}

	public void getCommandProposals(String commandPrefix, List<String> commands, ReportExecutionContext executionContext) {
		Object context = executionContext.getController();
		if(!(context instanceof TableResourceController)) {
			return;
		}
		
		if(COMPARE_PREFIX.startsWith(commandPrefix)) {
			commands.add(COMPARE_PREFIX);
		}
		
		// The named form is proposed only after the 18-character plain keyword has been passed.
		// For example, "compare with cache " (19 characters) proposes it, while "compare" proposes
		// only the plain form.
		if(commandPrefix.length() > COMPARE_PREFIX.length() && NAMED_COMPARE_PREFIX.startsWith(commandPrefix)) {
			commands.add(NAMED_COMPARE_PREFIX);
		}
	}
	
}
