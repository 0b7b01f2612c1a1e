/*
 * Writes the current controller's model to an XML file, choosing an exporter by the model's
 * runtime type: table, tree, value set or time series. The overwrite check runs first; then the
 * exporter writes the file while a progress reporter tracks it. In interactive mode a start
 * message and a "finished." or "failed." ending appear on the same console line.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.graph.TimeSeriesUtils;
import com.sap.jvm.profiling.presentation.graph.ValueSetUtils;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.XmlModelExporter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;
import com.sap.jvm.profiling.viewer.graph.ValueSetModel;
import com.sap.jvm.profiling.viewer.series.TimeSeriesModel;

import java.io.File;
import java.io.IOException;

public final class XmlExportCommand implements ReportCommand {
  private final String file;
  /**
   * Passed only to the table and tree exporters; the value-set and time-series exporters are built
   * without it.
   */
  private final boolean selectionOnly;

  public XmlExportCommand(String file, boolean selectionOnly) {
    this.file = file;
    this.selectionOnly = selectionOnly;
  }

  @Override
  public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
    Object input = context.getController();
    if (!(input instanceof ResourceController<?>)) {
      throw new JvmProfReportException("Unknown input for export command."); //$NON-NLS-1$
    }

    // Runs before any exporter is built or any file is written.
    ExportCommandFactory.checkOverwrite(context, file);

    @SuppressWarnings("unchecked")
    ResourceController<TypedModel> controller = (ResourceController<TypedModel>) input;
    TypedModel model = controller.getModel();
    XmlModelExporter exporter;
    // Types are checked in this order, so a model that matches more than one type gets the first
    // matching exporter.
    if (model instanceof TypedTableModel) {
      exporter = ((TypedTableModel) model).getXmlExporter(selectionOnly);
    } else if (model instanceof TypedTreeModel) {
      exporter = ((TypedTreeModel) model).getXmlExporter(selectionOnly);
    } else if (model instanceof ValueSetModel) {
      exporter = ValueSetUtils.getXmlExporter((ValueSetModel) model);
    } else if (model instanceof TimeSeriesModel) {
      exporter = TimeSeriesUtils.getXmlExporter((TimeSeriesModel) model);
    } else {
      throw new JvmProfReportException("Unknown model type: " + model.getClass().getName()); //$NON-NLS-1$
    }

    try {
      if (context.isInteractive()) {
        // print is used without a newline so that the outcome word completes the same line.
        System.out.print("Exporting profiling data to file '" + file + "'... ");
      }
      ProgressReporter reporter = new ProgressReporter();
      exporter.writeXml(new File(file), reporter);
      // finish is reached only when writeXml returns normally.
      reporter.finish();
      if (context.isInteractive()) {
        System.out.println("finished.");
      }
    } catch (IOException e) {
      if (context.isInteractive()) {
        System.out.println("failed.");
      }
      // Only the IOException's message is carried into the report exception; the exception itself
      // is not attached.
      throw new JvmProfReportException("Error while exporting data: " + e.getMessage());
    }

    return context;
  }
}
