/*
 * Exports the model of the current controller as a plain HTML file, a single MHTML file or a
 * zipped HTML bundle. One of three static factories fixes the format, and the private constructor
 * resolves the target path once. execute picks an HTML exporter matching the model's type, applies
 * the context's font and writes the chosen format while a ProgressReporter runs, returning the
 * context unchanged.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.graph.TimeSeriesUtils;
import com.sap.jvm.profiling.presentation.graph.ValueSetUtils;
import com.sap.jvm.profiling.presentation.report.ReportUtils;
import com.sap.jvm.profiling.presentation.table.TableUtils;
import com.sap.jvm.profiling.presentation.tree.TreeUtils;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.presentation.typed.TypedReportModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;
import com.sap.jvm.profiling.viewer.HTMLModelExporter;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.graph.ValueSetModel;
import com.sap.jvm.profiling.viewer.series.TimeSeriesModel;

import java.io.File;
import java.io.IOException;

/**
 * Shows a table or tree as HTML table or tree structure or as rendered HTML page in a file.
 */
public final class HtmlExportCommand implements ReportCommand {
	/**
	 * Target path, rewritten by the constructor when a plain HTML export points at an existing
	 * directory.
	 */
	private final String file;
	private final String title;
	private final boolean selectionOnly;
	/**
	 * Exactly one of these three flags is true, since each factory method sets one of them.
	 */
	private final boolean isHtml;
	private final boolean isMhtml;
	private final boolean isZippedHtml;
	
	
	private HtmlExportCommand(final String file, final String title, final boolean selectionOnly, 
			                  final boolean isHtml, final boolean isMhtml, final boolean isZippedHtml) {
		this.title = title;
		this.selectionOnly = selectionOnly;
		this.isHtml = isHtml;
		this.isMhtml = isMhtml;
		this.isZippedHtml = isZippedHtml;

		// Only a plain HTML export resolves directories: if "out" is an existing directory the
		// file becomes "out/index.html"; MHTML and zipped targets, and paths that are not existing
		// directories, are kept as given. The check happens at construction, so a directory
		// created later is not resolved.
		if (!isHtml || isMhtml || isZippedHtml) {
			this.file = file;
		} else {
			File target = new File(file);
			if (target.isDirectory()) {
				target = new File(target, "index.html");
				this.file = target.getPath();
			} else {
				this.file = file;
			}
		}
	}

	public static HtmlExportCommand createHtmlExport(final String file, final String title, final boolean selectionOnly) {
		return new HtmlExportCommand(file, title, selectionOnly, true, false, false);
	}

	public static HtmlExportCommand createMhtmlExport(final String file, final String title, final boolean selectionOnly) {
		return new HtmlExportCommand(file, title, selectionOnly, false, true, false);
	}

	public static HtmlExportCommand createZippedHtmlExport(final String file, final String title, final boolean selectionOnly) {
		return new HtmlExportCommand(file, title, selectionOnly, false, false, true);
	}
	
	/**
	 * Exports the model of the current controller as HTML.
	 * @param context the execution context whose controller is the target of the export.
	 * @throws JvmProfReportException thrown if the selected target contains no proper information
	 * to export.
	 */
	public ReportExecutionContext execute(final ReportExecutionContext context) throws JvmProfReportException {
		final Object input = context.getController();
		if (!(input instanceof ResourceController<?>)) {
			throw new JvmProfReportException("Unknown input for export command.");
		}

		// The overwrite check runs before the model is examined or any exporter is built.
		ExportCommandFactory.checkOverwrite(context, file);
		// Unchecked cast; the model's concrete type is tested below instead of the controller's
		// generic argument.
		final ResourceController<TypedModel> rc = (ResourceController<TypedModel>) input;
		final TypedModel model = rc.getModel();
		HTMLModelExporter exporter;
		// The order of these checks decides the exporter if a model matches several types; only
		// the table exporter gets the columns to sum from the table spec, and only the report
		// exporter gets the theme wrapped in a RendererThemeSpec.
		if (model instanceof TypedTableModel) {
			exporter = TableUtils.getHTMLExporter((TypedTableModel)model, new OSThemeSpec(), selectionOnly, ((TypedTableModel)model).getSpec().getColumnsToSum());
		} else if (model instanceof TypedTreeModel) {
			exporter = TreeUtils.getHTMLExporter((TypedTreeModel)model, new OSThemeSpec(), selectionOnly);
		} else if (model instanceof ValueSetModel) {
			exporter = ValueSetUtils.getHTMLExporter((ValueSetModel)model, new OSThemeSpec());
		} else if (model instanceof TypedReportModel) {
			exporter = ReportUtils.getHTMLExporter((TypedReportModel)model, new RendererThemeSpec(new OSThemeSpec()));
		} else if (model instanceof TimeSeriesModel) {
			exporter = TimeSeriesUtils.getHTMLExporter((TimeSeriesModel)model, new OSThemeSpec());
		} else {
			throw new JvmProfReportException("Unknown model type: " + model.getClass().getName());
		}
		try {
			exporter.setFont(context.getFont());
			if (context.isInteractive()) {
				// Printed without a line break so that "finished." or "failed." completes the same
				// console line.
				System.out.print("Exporting profiling data to file '" + file + "'... ");
			}
			ProgressReporter reporter = new ProgressReporter();
			// The flags are tested in a fixed order and the constructor makes exactly one of them
			// true, so exactly one write happens.
			if (isHtml) {
				exporter.writeHTML(new File(file), title, true, false, true, reporter);
			} else if (isMhtml) {
				exporter.writeMHTML(new File(file), title, true, false, true, reporter);
			} else if (isZippedHtml) {
				exporter.writeZipped(new File(file), title, true, false, true, reporter);
			}
			// finish is reached only after a successful write; on IOException it is skipped.
			reporter.finish();
			if (context.isInteractive()) {
				System.out.println("finished.");
			}
			return context;
		} catch (IOException e) {
			// The IOException is turned into a JvmProfReportException carrying its message.
			if (context.isInteractive()) {
				System.out.println("failed.");
			}
			throw new JvmProfReportException("Error while exporting data: " + e.getMessage());
		}
	}
	
}
