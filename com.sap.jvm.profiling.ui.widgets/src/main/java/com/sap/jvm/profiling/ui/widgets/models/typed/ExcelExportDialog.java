/*
 * Offers a dialog for exporting a model to an Excel .xls file, with checkboxes for including
 * images and column titles. The base class persists both flags as additional state in that order.
 * When OK is pressed, getExportJob adds the extension, confirms any overwrite and captures the
 * flags. It then returns a background Job that hands the target file, the flags and the title to
 * the exporter and reports failure as an error status.
 */
package com.sap.jvm.profiling.ui.widgets.models.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ProgressReporterListenerAdapter;
import com.sap.jvm.profiling.viewer.ExcelModelExporter;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class ExcelExportDialog extends ExportDialogBase {

  private final String title;
  private final ExcelModelExporter exporter;
  /**
   * Only decides whether the images checkbox is shown; the checkbox is created either way.
   */
  private final boolean addIncludeImageButton;
  private Button includeImagesButton;
  private Button includeColumnTitles;

  public ExcelExportDialog(Shell parent, String title, ExcelModelExporter exporter, boolean addIncludeImageButton) {
    super(parent, I18n._s("Export as excel file"), "navigation/export_wiz.gif", null);
    this.exporter = exporter;
    this.title = title;
    this.addIncludeImageButton = addIncludeImageButton;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    this.createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    this.createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  protected void appendContent(Composite contentArea) {
    // The empty labels fill the first of the base layout's three columns, so each checkbox,
    // spanning two, lines up with the filename combo.
    new Label(contentArea, SWT.NONE);
    this.includeImagesButton = new Button(contentArea, SWT.CHECK);
    this.includeImagesButton.setText(I18n._s("Include images"));
    this.includeImagesButton.setSelection(true);
    GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
    this.includeImagesButton.setLayoutData(data);
    // The hidden checkbox keeps its default true or its restored value, and getExportJob still
    // passes that value to the exporter.
    if (!this.addIncludeImageButton) {
      this.includeImagesButton.setVisible(false);
    }
    new Label(contentArea, SWT.NONE);
    this.includeColumnTitles = new Button(contentArea, SWT.CHECK);
    this.includeColumnTitles.setText(I18n._s("Include column titles"));
    this.includeColumnTitles.setSelection(true);
    data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
    this.includeColumnTitles.setLayoutData(data);
  }

  @Override
  protected String[] getAdditionalState() {
    // Position 0 is images and 1 is column titles, matching the indices read in
    // setAdditionalState.
    return new String[] { this.includeImagesButton.getSelection() ? "true" : "false",
      this.includeColumnTitles.getSelection() ? "true" : "false" };
  }

  @Override
  protected Job getExportJob(String file, int extensionIndex) {
    String realFile = file;
    // Adds ".xls" unless the name already ends in ".xls" or ".XLS". For example, "report" becomes
    // "report.xls".
    if (!(realFile.endsWith(".xls") || realFile.endsWith(".XLS"))) {
      realFile = realFile + ".xls";
    }
    if (!this.checkOverwrite(realFile)) {
      return null;
    }
    final String finalFile = realFile;
    // The flags are captured on the UI thread, because run executes later on a worker thread.
    final boolean includeImages = this.includeImagesButton != null && this.includeImagesButton.getSelection();
    final boolean includeTitles = this.includeColumnTitles.getSelection();
    return new Job(I18n._s("Exporting to XLS")) {

      @Override
      protected IStatus run(final IProgressMonitor monitor) {
        ProgressReporter reporter = new ProgressReporter();
        monitor.beginTask(I18n._s("Exporting to XLS"), IProgressMonitor.UNKNOWN);
        reporter.addListener(new ProgressReporterListenerAdapter() {

          @Override
          public boolean shouldCancel() {
            return monitor.isCanceled();
          }
        });

        try {
          // The exporter receives the target file itself and does its own opening and writing;
          // this job only maps an IOException to an error status.
          ExcelExportDialog.this.exporter.writeExcel(new File(finalFile), includeImages, includeTitles,
                  ExcelExportDialog.this.title, reporter);
          reporter.finish();
        } catch (IOException e) {
          reporter.finish();
          return new Status(IStatus.ERROR, "PLUGIN_RUNTIME_ID", IStatus.OK, I18n._s("Writing failed"), e);
        }
        return Status.OK_STATUS;
      }
    };
  }

  @Override
  protected String getExportKey() {
    return "KEY_EXPORT_EXCEL_DIALOG_CONFIGURATION_";
  }

  @Override
  protected void setAdditionalState(String[] state) {
    // Each flag is restored only if its entry is present. A stored state with one entry leaves the
    // column-title checkbox at its default true.
    if (state.length >= 1) {
      this.includeImagesButton.setSelection("true".equals(state[0]));
    }
    if (state.length >= 2) {
      this.includeColumnTitles.setSelection("true".equals(state[1]));
    }
  }

  @Override
  protected String getHelpKey() {
    return "com.sap.jvm.profiling.ui.help.export_dialog";
  }

  @Override
  protected String[] getFileExtensions() {
    return new String[] { "*.xls" };
  }

  @Override
  protected String[] getFileExtensionDescriptions() {
    return new String[] { I18n._s("*.xls (Excel file)") };
  }

}
