/*
 * Removes a named component definition from the context and, in interactive mode, reports how many
 * remain.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

public final class DeleteComponentCommand implements ReportCommand {

	private final String name;

	public DeleteComponentCommand(String name) {
		this.name = name;
	}

	/**
	 * The context is changed in place and returned unchanged in identity.
	 */
	public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
		context.deleteComponent(name);
		
		if(context.isInteractive()) {
			System.out.println("Deleted component definition with name '"+name+"'. Currently, there are "+context.getComponentCount()+" components defined.");
		}
		
		return context;
	}
	
}
