/*
 * Writes the active controller's model to an Excel file, following the same controller check,
 * overwrite rule and exporter choice by model type as the CSV export. Unlike CSV, it passes the
 * file and a title directly to the exporter and creates no parent directories itself.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.graph.TimeSeriesUtils;
import com.sap.jvm.profiling.presentation.graph.ValueSetUtils;
import com.sap.jvm.profiling.presentation.table.TableUtils;
import com.sap.jvm.profiling.presentation.tree.TreeUtils;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;
import com.sap.jvm.profiling.viewer.ExcelModelExporter;
import com.sap.jvm.profiling.viewer.graph.ValueSetModel;
import com.sap.jvm.profiling.viewer.series.TimeSeriesModel;
import com.sap.jvm.profiling.viewer.table.TableModel;
import com.sap.jvm.profiling.viewer.tree.TreeModel;

import java.io.File;
import java.io.IOException;

public final class ExcelExportCommand implements ReportCommand {

	private final String file;
	private final String title;
	private final boolean selectionOnly;

	public ExcelExportCommand(String file, String title, boolean selectionOnly) {
		this.file = file;
		this.title = title;
		this.selectionOnly = selectionOnly;
	}
	
	public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {

		Object input = context.getController();
		if(!(input instanceof ResourceController)) {
			throw new JvmProfReportException("Unknown input for export command.");
		}
		
		// The overwrite check runs before the exporter is built.
		ExportCommandFactory.checkOverwrite(context, file);

		@SuppressWarnings("unchecked")
		ResourceController<TypedModel> rc = (ResourceController<TypedModel>) input;
		TypedModel model = rc.getModel();
		
		ExcelModelExporter exporter;
		// Only table and tree exporters honour selectionOnly. Value sets and time series always
		// export in full.
		if(model instanceof TableModel) {
			exporter = TableUtils.getExcelExporter((TableModel) model, selectionOnly);
		}
		else if(model instanceof TreeModel) {
			exporter = TreeUtils.getExcelExporter((TreeModel) model, selectionOnly);
		}
		else if(model instanceof ValueSetModel) {
			exporter = ValueSetUtils.getExcelExporter((ValueSetModel) model);
		}
		else if(model instanceof TimeSeriesModel) {
			exporter = TimeSeriesUtils.getExcelExporter((TimeSeriesModel) model);
		}
		else {
			throw new JvmProfReportException("Unknown model type: "+model.getClass().getName());
		}
		
		try {
			if(context.isInteractive()) {
				System.out.print("Exporting profiling data to file '"+file+"'... ");
			}
			
			ProgressReporter reporter = new ProgressReporter();
			// The title and the context's column-title setting are passed through, and decimal and
			// separator settings are not used here.
			exporter.writeExcel(new File(file), true, context.includeColumnTitles(), title, reporter);
			reporter.finish();
			
			if(context.isInteractive()) {
				System.out.println("finished.");
			}
			// Exporting does not change the context, so it is returned as is.
			return context;
		}
		catch (IOException e) {
			if(context.isInteractive()) {
				System.out.println("failed.");
			}
			throw new JvmProfReportException("Error while exporting data: "+e.getMessage());
		}
	}
	
}
