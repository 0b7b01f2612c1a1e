/*
 * Asks for a target file and exports the model to XML in a background Job through an
 * XmlModelExporter. getExportJob adds the extension and confirms overwriting first. It then
 * returns a job that hands the file and a progress reporter to the exporter, turning an
 * IOException into an error status.
 */
package com.sap.jvm.profiling.ui.widgets.models.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.XmlModelExporter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ProgressReporterListenerAdapter;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public final class XmlExportDialog extends ExportDialogBase {
  
  private final XmlModelExporter exporter;
  
  public XmlExportDialog(final Shell parent, final XmlModelExporter exporter) {
    super(parent, I18n._s("Export to XML file"), "navigation/export_wiz.gif", null);
    this.exporter = exporter;
  }
  
  @Override
  protected void createButtonsForButtonBar(final Composite parent) {
    // Only OK and Cancel, with OK as the default button.
    createButton(parent, OK, IDialogConstants.OK_LABEL, true);
    createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
  }
    
  @Override
  protected String[] getAdditionalState() {
    return new String[0];
  }
  
  @Override
  protected Job getExportJob(final String filename, final int fileType) {
    String f = filename;
    // report becomes report.xml, while names ending in .xml or .XML are kept as they are.
    if (!f.endsWith(".xml") && !f.endsWith(".XML")) {
      f += ".xml";
    }
    // Returns null when the user declines to overwrite, so no export runs.
    if (!checkOverwrite(f)) {
      return null;
    }
    // A final copy of the adjusted name for use inside the anonymous job.
    final String finalFile = f;
    return new Job(I18n._s("Exporting to XML")) {
      
      @Override
      protected IStatus run(final IProgressMonitor monitor) {
        final ProgressReporter reporter = new ProgressReporter();
        monitor.beginTask(I18n._s("Exporting to XML"), IProgressMonitor.UNKNOWN);
        // The exporter sees a cancel request whenever the job monitor is canceled.
        reporter.addListener(new ProgressReporterListenerAdapter() {
          
          @Override
          public boolean shouldCancel() {
            return monitor.isCanceled();
          }
        });
        try {
          // The exporter opens and writes the file itself; only IOException is caught, and finish
          // runs on both outcomes.
          exporter.writeXml(new File(finalFile), reporter);
          reporter.finish();
        } catch (final IOException ex) {
          reporter.finish();
          return new Status(Status.ERROR, "PLUGIN_RUNTIME_ID", 0, I18n._s("Writing failed"), ex);
        }
        return Status.OK_STATUS;
      }
    };
  }
  
  @Override
  protected String getExportKey() {
    return "KEY_EXPORT_XML_DIALOG_CONFIGURATION_";
  }
  
  @Override
  protected void setAdditionalState(final String[] additionalData) {
    // Nothing to do
  }
  
  @Override
  protected String getHelpKey() {
    return "com.sap.jvm.profiling.ui.help.export_dialog";
  }
  
  @Override
  protected String[] getFileExtensions() {
    // Parallel to the descriptions array; one filter entry for XML.
    return new String[] { "*.xml" };
  }
  
  @Override
  protected String[] getFileExtensionDescriptions() {
    return new String[] { I18n._s("*.xml (XML file)") };
  }

}
