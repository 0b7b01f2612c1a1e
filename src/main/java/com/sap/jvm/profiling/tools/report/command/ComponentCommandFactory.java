/*
 * Parses "define component <name>=<pattern>" and "delete component <name>" into commands that
 * change the context's component definitions, and prints their usage. Unlike the table and tree
 * factories, its proposals do not depend on the active controller, so they are offered in any
 * context.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.List;

public final class ComponentCommandFactory implements ReportCommandFactory {

	private static final String DEFINE_COMPONENT_PREFIX = "define component ";
	private static final String DELETE_COMPONENT_PREFIX = "delete component ";

	public ReportCommand create(String command) throws JvmProfReportException {
		String c = command.trim();
		// Delete is tested first. Neither keyword is a prefix of the other, so the order only
		// affects which branch runs, not which text is accepted.
		if(c.startsWith(DELETE_COMPONENT_PREFIX)) {
			String name = c.substring(DELETE_COMPONENT_PREFIX.length()).trim();
			return new DeleteComponentCommand(name);
		}
		else if(c.startsWith(DEFINE_COMPONENT_PREFIX)) {
			String nameAndPattern = c.substring(DEFINE_COMPONENT_PREFIX.length()).trim();
			// The text splits at the first '=', so the pattern may itself contain '='. With no
			// '=', or with '=' at position 0 (an empty name), the method falls through and returns
			// null.
			int separator = nameAndPattern.indexOf('=');
			if(separator > 0) {
				// Name and pattern are not trimmed, so "a = b" gives the name "a " and the pattern
				// " b".
				String name = nameAndPattern.substring(0, separator);
				String pattern = nameAndPattern.substring(separator + 1);
				return new DefineComponentCommand(name, pattern);
			}
		}
		
		return null;
	}

	public boolean printUsage(String commandPrefix) {
		if(commandPrefix != null) {
			String prefix = commandPrefix.trim();
			// Trimming the prefix means "define component " becomes "define component", which is
			// still a prefix of the keyword and so matches.
			if(!(DEFINE_COMPONENT_PREFIX.startsWith(prefix) || DELETE_COMPONENT_PREFIX.startsWith(prefix))) {
				return false;
			}
		}
		
		System.out.println("Add/remove definitions of components to be used in the filter statistics/trees");
		System.out.println();
		System.out.println("Usage:");
		System.out.println("  "+DEFINE_COMPONENT_PREFIX+"<name>=<pattern>");
		System.out.println("  "+DELETE_COMPONENT_PREFIX+"<name>");
		System.out.println();
		System.out.println("Definitions:");
		System.out.println("  <name>                 The name of the component to add/remove.");
		System.out.println("  <pattern>              The package/class/method pattern of the component to add.");
		System.out.println("                         The pattern can contain '*' and '?' wildcards.");
		System.out.println("                         Example: 'java.lang.*' matches all classes in the package java.lang and its subpackages.");
		System.out.println();
		
	    return true;
	}

	public void getCommandProposals(String commandPrefix, List<String> commands, ReportExecutionContext executionContext) {
		if(DEFINE_COMPONENT_PREFIX.startsWith(commandPrefix)) {
			commands.add(DEFINE_COMPONENT_PREFIX);
		}
		if(DELETE_COMPONENT_PREFIX.startsWith(commandPrefix)) {
			commands.add(DELETE_COMPONENT_PREFIX);
		}
	}
	
}
