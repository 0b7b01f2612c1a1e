/*
 * Asks the user for a target file and writes plain text to it in a background Job, leaving the
 * content to a TXTWriter. getExportJob fixes up the file name and confirms overwriting before any
 * job exists. It then returns a job that writes UTF-8 text through writeTXT and passes
 * cancellation from the job monitor to the writer's progress reporter.
 */
package com.sap.jvm.profiling.ui.widgets.models.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ProgressReporterListenerAdapter;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public final class TXTExportDialog extends ExportDialogBase {

  /**
   * Supplies the text: implementations write to ps and receive a reporter whose listener answers
   * cancel requests from the job's monitor.
   */
  public interface TXTWriter {

    void writeTXT(PrintStream ps, ProgressReporter rp);
  }

  private TXTWriter writer;

  public TXTExportDialog(final Shell parent, final TXTWriter writer) {
    super(parent, I18n._s("Export as text file"), null, null);
    this.writer = writer;
  }

  @Override
  protected void createButtonsForButtonBar(final Composite parent) {
    // Only OK and Cancel, with OK as the default button.
    createButton(parent, OK, IDialogConstants.OK_LABEL, true);
    createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  protected String[] getAdditionalState() {
    // No options beyond the file name are stored.
    return new String[0];
  }

  @Override
  protected Job getExportJob(final String filename, final int fileType) {
    // Appends .txt unless the name already ends in .txt or .TXT: report becomes report.txt, while
    // report.Txt becomes report.Txt.txt.
    String f = filename;
    if (!f.endsWith(".txt") && !f.endsWith(".TXT")) {
      f += ".txt";
    }
    // A null job means the user declined to overwrite an existing file, so nothing runs.
    if (!checkOverwrite(f)) {
      return null;
    }
    final File finalFile = new File(f);
    return new Job(I18n._s("Exporting to TXT")) {

      @Override
      protected IStatus run(final IProgressMonitor monitor) {
        final ProgressReporter reporter = new ProgressReporter();
        // The total is unknown because the amount of text is not known ahead of time.
        monitor.beginTask(I18n._s("Exporting to TXT"), IProgressMonitor.UNKNOWN);
        // When the reporter asks shouldCancel, the answer is the monitor's canceled flag.
        reporter.addListener(new ProgressReporterListenerAdapter() {

          @Override
          public boolean shouldCancel() {
            return monitor.isCanceled();
          }
        });
        PrintStream ps = null;
        try {
          // Opening the file can throw IOException here; PrintStream records later write
          // errors internally instead of throwing, so they are checked after closing.
          ps = new PrintStream(finalFile, "UTF-8");
          writer.writeTXT(ps, reporter);
          ps.close();
          if (ps.checkError()) {
            throw new IOException(I18n._s("Writing failed"));
          }
          // finish runs on success and on IOException alike, so the reporter is ended either way.
          reporter.finish();
        } catch (final IOException ex) {
          reporter.finish();
          // The failure comes back as an error status carrying the exception, instead of being
          // thrown from the job.
          return new Status(
              Status.ERROR,
              "PLUGIN_RUNTIME_ID",
              0,
              I18n._s("Writing failed"),
              ex);
        } finally {
          // Closes the stream if writeTXT throws an unchecked exception; on the normal path it is
          // already closed.
          if (ps != null) {
            ps.close();
          }
        }
        return Status.OK_STATUS;
      }
    };
  }

  @Override
  protected String getExportKey() {
    return "KEY_EXPORT_TXT_DIALOG_CONFIGURATION_";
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
    // The filter pattern and its description are parallel arrays of equal length.
    return new String[]{"*.txt"};
  }

  @Override
  protected String[] getFileExtensionDescriptions() {
    return new String[]{I18n._s("*.txt (Text)")};
  }
}
