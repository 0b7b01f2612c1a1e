/*
 * Records a named component pattern in the context and, in interactive mode, reports the new total
 * count.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

public final class DefineComponentCommand implements ReportCommand {

	private final String name;
	private final String pattern;

	public DefineComponentCommand(String name, String pattern) {
		this.name = name;
		this.pattern = pattern;
	}

	/**
	 * The same context is returned, changed in place by the new definition.
	 */
	public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
		context.defineComponent(name, pattern);
		
		if(context.isInteractive()) {
			System.out.println("Defined component '"+name+"' as '"+pattern+"'. Currently, there are "+context.getComponentCount()+" components defined.");
		}
		
		return context;
	}
	
}
