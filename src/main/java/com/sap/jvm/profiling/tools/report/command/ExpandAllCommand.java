/*
 * Expands the active tree down to a given hierarchy depth and blocks until the expansion is done.
 * Any other controller type raises a report exception.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;
import com.sap.jvm.profiling.viewer.tree.TreeModelExpander;

public final class ExpandAllCommand implements ReportCommand {

	/**
	 * Integer.MAX_VALUE is treated as "no limit" in the progress message.
	 */
	private final int expansionDepth;

	public ExpandAllCommand(int expansionDepth) {
		this.expansionDepth = expansionDepth;
	}

	public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
		Object input = context.getController();
		if(input instanceof TreeResourceController) {
			TreeResourceController controller = (TreeResourceController) input;
			TypedTreeModel model = controller.getModel();
			
			if(context.isInteractive()) {
				if(expansionDepth == Integer.MAX_VALUE) {
					System.out.print("Expanding current tree... ");
				}
				else {
					System.out.print("Expanding current tree to hierarchy level "+expansionDepth+"... ");
				}
			}
			
			// Expansion starts from the model's root items.
			TreeModelExpander expander = new TreeModelExpander(model, model.getRootItems(), expansionDepth);
			// Waiting here means "finished." is printed only after the expansion has completed,
			// and the caller sees a fully expanded model.
			expander.waitUntilFinished();
			
			if(context.isInteractive()) {
				System.out.println("finished.");
			}
			// The context is returned unchanged, with the same controller and its model now
			// expanded.
			return context;
		}
		else {
			throw new JvmProfReportException("Unsupported controller type for expanding all entries: "+input.getClass().getName());
		}
	}
	
}
