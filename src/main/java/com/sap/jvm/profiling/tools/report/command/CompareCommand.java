/*
 * Replaces the current table statistic with its comparison against a table statistic cached
 * earlier under a given name. The current controller, the cached one and their compatibility are
 * each checked in turn, and a report exception is thrown on the first failure. On success, the
 * comparison's content is created and made initial before it becomes the new context.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.io.IOException;

public final class CompareCommand implements ReportCommand {

	private final String name;

	public CompareCommand(String name) {
		this.name = name;
	}
	
	public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
		
		Object input = context.getController();
		if(!(input instanceof TableResourceController)) {
			throw new JvmProfReportException("Unsupported controller type for comparison: "+input.getClass().getName());
		}
		TableResourceController currentController = (TableResourceController) input;
		
		// A name with no cached entry fails this check the same way as a non-table entry.
		Object oldInput = context.getSavedController(name);
		if(!(oldInput instanceof TableResourceController)) {
			throw new JvmProfReportException("Unsupported cached controller type for comparison: "+input.getClass().getName());
		}
		TableResourceController oldController = (TableResourceController) oldInput;
		
		if(!currentController.isComparableWith(oldController)) {
			throw new JvmProfReportException("The cached statistic is not comparable with the current statistic");
		}
		
		try {
			TableResourceController comparison = currentController.getComparison(oldController);
			// The comparison must have its content built before its item count is read and before
			// it is handed on as the new context.
			ShowStatisticCommand.ensureContentCreated(comparison);
			ShowStatisticCommand.makeInitial(comparison);
			if(context.isInteractive()) {
				System.out.println("Comparison with cached statistic '"+name+"' yielded "+comparison.getModel().getNrOfItems()+" entries.");
			}
			
			// The result is a new context around the comparison, not the context that was passed
			// in.
			return context.changeContext(comparison);
		}
		catch(IOException e) {
			throw new JvmProfReportException("Exception while comparing statistics: "+e.getMessage());
		}
	}
	
}
