/*
 * Offers a dialog for exporting a model to a CSV file. The user picks the decimal point, the field
 * separator and whether to include column titles. The decimal point and separator are kept as
 * their own preference values, and the column-title flag goes through the base class's additional
 * state. When OK is pressed, the base class calls getExportJob. It reads the widget state, saves
 * the two choices and returns a background Job that writes the file as UTF-8 through the exporter.
 */
package com.sap.jvm.profiling.ui.widgets.models.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ProgressReporterListenerAdapter;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.viewer.CSVModelExporter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class CSVExportDialog extends ExportDialogBase {

  private final CSVModelExporter exporter;
  /**
   * Indexes match the entries of the decimal point combo: 0 is the point and 1 is the comma. The
   * combo's selection index picks the character sent to the exporter.
   */
  private final char[] decimalPoints = new char[] { '.', ',' };
  /**
   * Separators in the order the field separator combo lists them: tab, space, comma, semicolon.
   * Each one is a single character, which the one-character check in getDefaultCommaIndex relies
   * on.
   */
  private final String[] commas = new String[] { "\t", " ", ",", ";" };
  private Combo decimalPointCombo;
  private Combo commaCombo;
  private Button includeColumnTitles;

  public CSVExportDialog(Shell parent, CSVModelExporter exporter) {
    super(parent, I18n._s("Export to CSV file"), "navigation/export_wiz.gif", null);
    this.exporter = exporter;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    this.createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    this.createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  protected void appendContent(Composite contentArea) {
    // The empty label fills the first of the base layout's three columns. The checkbox spans the
    // other two, so it lines up with the filename combo.
    new Label(contentArea, SWT.NONE);
    this.includeColumnTitles = new Button(contentArea, SWT.CHECK);
    this.includeColumnTitles.setText(I18n._s("Include column titles"));
    this.includeColumnTitles.setSelection(true);
    GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
    this.includeColumnTitles.setLayoutData(data);

    data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);

    Label label = new Label(contentArea, SWT.FLAT);
    label.setText(I18n._s("Decimal point to use: "));
    label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    this.decimalPointCombo = new Combo(contentArea, SWT.DROP_DOWN | SWT.READ_ONLY);
    this.decimalPointCombo.add(I18n._ss("Point as the decimal point character", "Point"));
    this.decimalPointCombo.add(I18n._ss("Comma as the decimal point character", "Comma"));
    // The selection is set by item text, and the assert checks that this gives the expected
    // selection index.
    this.decimalPointCombo.setText(this.decimalPointCombo.getItem(this.getDefaultDecimalPointIndex()));
    assert this.decimalPointCombo.getSelectionIndex() == this.getDefaultDecimalPointIndex();
    this.decimalPointCombo.setLayoutData(data);

    label = new Label(contentArea, SWT.FLAT);
    label.setText(I18n._s("Field separator to use: "));
    data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
    label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    this.commaCombo = new Combo(contentArea, SWT.DROP_DOWN | SWT.READ_ONLY);
    this.commaCombo.add(I18n._ss("Tab as a field separator", "Tab"));
    this.commaCombo.add(I18n._ss("Space as a field separator", "Space"));
    this.commaCombo.add(I18n._ss("Comma as a field separator", "Comma"));
    this.commaCombo.add(I18n._ss("Semicolon as a field separator", "Semicolon"));
    this.commaCombo.setText(this.commaCombo.getItem(this.getDefaultCommaIndex()));
    assert this.commaCombo.getSelectionIndex() == this.getDefaultCommaIndex();
    this.commaCombo.setLayoutData(data);
  }

  /**
   * Returns the combo index of the saved decimal point. A saved "," gives 1. A missing value (an
   * empty string), a value longer than one character, or an unknown character falls back to 0, the
   * point.
   */
  private int getDefaultDecimalPointIndex() {
    IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
    String val = store.getString(this.getExportKey() + "_DECIMAL_POINT");
    if (val.length() == 1) {
      for (int i = 0; i < this.decimalPoints.length; ++i) {
        if (this.decimalPoints[i] == val.charAt(0)) {
          return i;
        }
      }
    }
    return 0;
  }

  /**
   * Returns the combo index of the saved separator. A saved ";" gives 3. A missing, longer or
   * unknown value falls back to 2, the comma.
   */
  private int getDefaultCommaIndex() {
    IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
    String val = store.getString(this.getExportKey() + "_COMMA");
    if (val.length() == 1) {
      for (int i = 0; i < this.commas.length; ++i) {
        if (this.commas[i].equals(val)) {
          return i;
        }
      }
    }
    return 2;
  }

  @Override
  protected String[] getAdditionalState() {
    // Has a single entry, and setAdditionalState reads it back from position 0.
    return new String[] { this.includeColumnTitles.getSelection() ? "true" : "false" };
  }

  @Override
  protected Job getExportJob(String file, int extensionIndex) {
    // Adds the extension unless the name already ends in ".csv" or ".CSV". For example, "out"
    // becomes "out.csv" and "out.Csv" becomes "out.Csv.csv".
    String realFile = file;
    if (!(realFile.endsWith(".csv") || realFile.endsWith(".CSV"))) {
      realFile = realFile + ".csv";
    }
    // A null job makes the base okPressed return, so the dialog stays open when the user declines
    // to overwrite.
    if (!this.checkOverwrite(realFile)) {
      return null;
    }
    final File finalFile = new File(realFile);
    // Widget values are read here on the UI thread and captured as finals, because the job's run
    // method executes later on a worker thread.
    final char decimalPoint = this.decimalPoints[this.decimalPointCombo.getSelectionIndex()];
    final String comma = this.commas[this.commaCombo.getSelectionIndex()];
    final boolean includeTitles = this.includeColumnTitles.getSelection();
    IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
    // The choices are stored before the export runs, so they become the next dialog's defaults
    // whether or not writing succeeds.
    store.putValue(this.getExportKey() + "_DECIMAL_POINT", "" + decimalPoint);
    store.putValue(this.getExportKey() + "_COMMA", comma);
    return new Job(I18n._s("Exporting to CSV")) {

      @Override
      protected IStatus run(final IProgressMonitor monitor) {
        ProgressReporter reporter = new ProgressReporter();
        monitor.beginTask(I18n._s("Exporting to CSV"), IProgressMonitor.UNKNOWN);
        // The exporter polls shouldCancel, so cancelling the job's progress monitor stops the
        // write.
        reporter.addListener(new ProgressReporterListenerAdapter() {

          @Override
          public boolean shouldCancel() {
            return monitor.isCanceled();
          }
        });
        BufferedWriter stream = null;
        try {
          // Creates any missing parent directories. If this fails, the FileOutputStream below
          // throws and the job returns the "Writing failed" status.
          File directory = finalFile.getParentFile();
          if (directory != null && !directory.exists()) {
            directory.mkdirs();
          }
          FileOutputStream fos = new FileOutputStream(finalFile);
          // Writes UTF-8 regardless of the platform's default charset.
          stream = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
          CSVExportDialog.this.exporter.writeCSV(stream, decimalPoint, comma, includeTitles, reporter);
          reporter.finish();
        } catch (IOException | UncheckedIOException e) {
          reporter.finish();
          return new Status(IStatus.ERROR, "PLUGIN_RUNTIME_ID", IStatus.OK, I18n._s("Writing failed"), e);
        } finally {
          // The stream is null when opening the file threw, and then there is nothing to close.
          if (stream != null) {
            try {
              stream.close();
            } catch (IOException e) {
              reporter.finish();
              return new Status(IStatus.ERROR, "PLUGIN_RUNTIME_ID", IStatus.OK, I18n._s("Closing failed"),
                      e);
            }
          }
        }
        return Status.OK_STATUS;
      }
    };
  }

  @Override
  protected String getExportKey() {
    return "KEY_EXPORT_CSV_DIALOG_CONFIGURATION_";
  }

  @Override
  protected void setAdditionalState(String[] state) {
    // Restores the column-title flag from position 0. The base creates the checkbox in
    // appendContent before it calls restoreState.
    if (state.length >= 1 && this.includeColumnTitles != null) {
      this.includeColumnTitles.setSelection("true".equals(state[0]));
    }
  }

  @Override
  protected String getHelpKey() {
    return "com.sap.jvm.profiling.ui.help.export_dialog";
  }

  @Override
  protected String[] getFileExtensions() {
    return new String[] { "*.csv" };
  }

  @Override
  protected String[] getFileExtensionDescriptions() {
    return new String[] { I18n._s("*.csv (Character Separated Values)") };
  }

}
