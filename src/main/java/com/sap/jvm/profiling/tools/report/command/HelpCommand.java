/*
 * Prints the usage of every registered factory, letting each factory decide through printUsage
 * whether the stored prefix concerns it; the context passes through unchanged.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

/**
 * The help command.
 */
public final class HelpCommand implements ReportCommand {
	private final ReportCommandFactory[] factories;
	/**
	 * A null prefix asks for all usages.
	 */
	private final String commandPrefix;
	
	
	public HelpCommand(final ReportCommandFactory[] factories, final String commandPrefix) {
		this.factories = factories;
		this.commandPrefix = commandPrefix; 
	}
	
	
	public ReportExecutionContext execute(final ReportExecutionContext context) throws JvmProfReportException {
		for (ReportCommandFactory rcf : factories) {
			// The boolean result is ignored; a factory that does not match simply prints nothing.
			rcf.printUsage(commandPrefix);
		}
		return context;
	}
	
}
