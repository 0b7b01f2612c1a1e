/*
 * Maps a graph type word to a ValueSetGraphType on the current controller's value set model and
 * returns the execution context unchanged; pie becomes 0, percent-bar 1 and bar 2.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.ValueSetResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;
import com.sap.jvm.profiling.viewer.graph.ValueSetGraphType;

/**
 * Sets the graph type of the value set model of the current controller.
 */
public class GraphTypeCommand implements ReportCommand {
	/**
	 * Graph type word, matched exactly and case-sensitively against pie, bar and percent-bar.
	 */
	private final String type;

	public GraphTypeCommand(final String type) { 
		this.type = type;
	}
	
	public ReportExecutionContext execute(final ReportExecutionContext context) throws JvmProfReportException {
		final Object controller = context.getController();
		// Controllers that hold no value set model are left alone without an error, so the command
		// does nothing there and any type word passes unchecked.
		if (controller instanceof ValueSetResourceController) {
			final TypedValueSetModel model = ((ValueSetResourceController) controller).getModel();
			if (type.equals("pie")) {
				model.setGraphType(new ValueSetGraphType(0));
			} else if (type.equals("bar")) {
				model.setGraphType(new ValueSetGraphType(2));
			} else if (type.equals("percent-bar")) {
				model.setGraphType(new ValueSetGraphType(1));
			} else {
				throw new JvmProfReportException("Unsupported graph type '" + type + "'");
			}
		}
		return context;
	}
}
