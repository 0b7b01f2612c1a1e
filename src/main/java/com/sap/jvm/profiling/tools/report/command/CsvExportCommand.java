/*
 * Writes the active controller's model to a UTF-8 CSV file. It first checks the controller and the
 * overwrite rule, then picks an exporter by model type. Tables and trees can be limited to the
 * selection, while value sets and time series always export in full. Separators and column titles
 * come from the context, and any I/O failure becomes a report exception after "failed." is
 * printed.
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
import com.sap.jvm.profiling.viewer.CSVModelExporter;
import com.sap.jvm.profiling.viewer.graph.ValueSetModel;
import com.sap.jvm.profiling.viewer.series.TimeSeriesModel;
import com.sap.jvm.profiling.viewer.table.TableModel;
import com.sap.jvm.profiling.viewer.tree.TreeModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;

public final class CsvExportCommand implements ReportCommand {

	private final String file;
	private final boolean selectionOnly;

	public CsvExportCommand(String file, boolean selectionOnly) {
		this.file = file;
		this.selectionOnly = selectionOnly;
	}
	
	public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {

		Object input = context.getController();
		if(!(input instanceof ResourceController)) {
			throw new JvmProfReportException("Unknown input for export command.");
		}
		
		// The overwrite check runs before the model is read or any file is opened.
		ExportCommandFactory.checkOverwrite(context, file);

		@SuppressWarnings("unchecked")
		ResourceController<TypedModel> rc = (ResourceController<TypedModel>) input;
		TypedModel model = rc.getModel();
		
		CSVModelExporter exporter;
		// The selectionOnly flag is passed only to table and tree exporters and is ignored for the
		// other two model types.
		if(model instanceof TableModel) {
			exporter = TableUtils.getCSVExporter((TableModel) model, selectionOnly);
		}
		else if(model instanceof TreeModel) {
			exporter = TreeUtils.getCSVExporter((TreeModel) model, selectionOnly);
		}
		else if(model instanceof ValueSetModel) {
			exporter = ValueSetUtils.getCSVExporter((ValueSetModel) model);
		}
		else if(model instanceof TimeSeriesModel) {
			exporter = TimeSeriesUtils.getCSVExporter((TimeSeriesModel) model);
		}
		else {
			throw new JvmProfReportException("Unknown model type: "+model.getClass().getName());
		}
		
		BufferedWriter stream = null;
		try {
			// A relative name with no directory part has no parent, so nothing is created in that
			// case.
			File directory = new File(file).getParentFile();
			if(directory != null && !directory.exists()) {
				directory.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file); 
			stream = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
			if(context.isInteractive()) {
				System.out.print("Exporting profiling data to file '"+file+"'... ");
			}
			
			ProgressReporter reporter = new ProgressReporter();
			// The decimal point and field separator both come from the context, so the same model
			// can produce locale-specific CSV.
			exporter.writeCSV(stream, context.getDecimalPoint(), context.getComma(), context.includeColumnTitles(), reporter);
			// Closing here means a close failure on the success path is still reported as an
			// export error.
			reporter.finish();
			stream.close();
			
			if(context.isInteractive()) {
				System.out.println("finished.");
			}
			return context;
		}
		catch (IOException | UncheckedIOException e) {
			if(context.isInteractive()) {
				System.out.println("failed.");
			}
			throw new JvmProfReportException("Error while exporting data: "+e.getMessage());
		}
		finally {
			// Closing flushes the buffered data. On success the stream is already closed; after an
			// earlier error a failure here is only printed, so that error is reported.
			if(stream != null) {
				try {
					stream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
