/*
 * Provides a shared dialog for file exports. A filename combo with a Browse button sits between
 * subclass content added by addContent and appendContent. Subclasses supply a preference key,
 * their file extensions, extra state as strings and the Job that does the export. A single
 * preference string holds the extra state and a most-recent-first file history of up to 15 names.
 * restoreState loads it after all widgets exist, and okPressed saves it before asking the subclass
 * for the job. The dialog closes only once a job has been scheduled.
 */
package com.sap.jvm.profiling.ui.widgets.models.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.util.AccHelper;
import com.sap.jvm.profiling.ui.viewer.models.impl.SWTCapabilitiesAndBugs;
import com.sap.jvm.profiling.ui.widgets.dialogs.WorkbenchTitleAreaDialog;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public abstract class ExportDialogBase extends WorkbenchTitleAreaDialog {

  /**
   * EXPORT_SEP ends each stored item, and ADDITIONAL_EXPORT_SEP divides the additional state from
   * the file history. Both are used as regular expressions in String.split, and neither contains a
   * regex metacharacter.
   */
  private static final String EXPORT_SEP = "%EXPORT%";
  private static final String ADDITIONAL_EXPORT_SEP = "%EXPORT_ADDITIONAL%";
  /**
   * The most file names kept in the history; addToHistory trims the oldest past this count.
   */
  private static int HISTORY_SIZE = 15;
  private ArrayList<String> fileHistory = new ArrayList<String>();
  private Combo fileCombo;
  /**
   * Stays -1 until Browse has been used, and it is passed to getExportJob as it stands.
   */
  private int extensionIndex = -1;
  private final String message;
  private final String title;
  private final String iconKey;

  public ExportDialogBase(Shell parent, String title, String iconKey, String message) {
    super(parent);
    this.title = title;
    this.iconKey = iconKey;
    this.message = message;
    this.setHelpAvailable(false);
    this.setTitleAreaColor(new RGB(0xFF, 0xFF, 0xFF));
    this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
  }

  /**
   * With additional state ["true"] and history [a.csv, b.csv], it stores
   * "true%EXPORT%%EXPORT_ADDITIONAL%2%EXPORT%a.csv%EXPORT%b.csv%EXPORT%".
   */
  private void saveState() {
    StringBuffer buffer = new StringBuffer();
    for (String additionalState : this.getAdditionalState()) {
      buffer.append(additionalState);
      buffer.append(EXPORT_SEP);
    }
    buffer.append(ADDITIONAL_EXPORT_SEP);
    buffer.append(this.fileHistory.size());
    buffer.append(EXPORT_SEP);
    for (int i = 0; i < this.fileHistory.size(); ++i) {
      buffer.append(this.fileHistory.get(i));
      buffer.append(EXPORT_SEP);
    }
    IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
    store.putValue(this.getExportKey(), buffer.toString());
  }

  /**
   * Parses the saveState format. Splitting the example on ADDITIONAL_EXPORT_SEP gives
   * "true%EXPORT%" and "2%EXPORT%a.csv%EXPORT%b.csv%EXPORT%", and String.split drops the trailing
   * empty strings to leave ["true"] and ["2", "a.csv", "b.csv"].
   */
  private void restoreState() {
    IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
    String rawConfiguration = store.getString(this.getExportKey());
    String[] splitConfiguration = rawConfiguration.split(ADDITIONAL_EXPORT_SEP);
    // A missing preference reads as an empty string, which splits into one part, so nothing is
    // restored.
    if (splitConfiguration.length != 2) {
      return;
    }
    if (splitConfiguration[0].length() > 0) {
      this.setAdditionalState(splitConfiguration[0].split(EXPORT_SEP));
    }
    String[] configuration = splitConfiguration[1].split(EXPORT_SEP);
    // An empty history is saved as "0%EXPORT%", which splits into just ["0"], so no entries are
    // read.
    if (configuration.length < 2) {
      return;
    }
    int i = 0;
    int historyLength = 0;
    try {
      historyLength = Integer.parseInt(configuration[i++]);
    } catch (NumberFormatException e) {
      return;
    }
    for (int j = 0; j < historyLength; ++j) {
      String entry = configuration[i++];
      this.fileCombo.add(entry);
      this.fileHistory.add(entry);
    }
    // Index 0 is the most recent file, so the combo starts with the last used name.
    if (!this.fileHistory.isEmpty()) {
      this.fileCombo.setText(this.fileHistory.get(0));
    }
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setImage(ProfilingIconsPlugin.getImage(this.getShellIconKey()));
    newShell.setText(I18n._ts(TextType.XGRP, "Export"));
    newShell.setMinimumSize(400, 100);
  }

  protected String getShellIconKey() {
    return "navigation/export.gif";
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    this.setTitle(this.title);
    if (this.iconKey != null) {
      this.setTitleImage(ProfilingIconsPlugin.getImage(this.iconKey));
    }
    if (this.message != null) {
      this.setMessage(this.message);
    }
    Composite mainArea = (Composite) super.createDialogArea(parent);
    mainArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    GridLayout mainLayout = new GridLayout(1, true);
    mainArea.setLayout(mainLayout);
    Composite contentArea = new Composite(mainArea, SWT.NONE);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    contentArea.setLayoutData(data);
    // Three columns hold the filename label, the combo and the Browse button; subclass rows must
    // also fill three columns.
    GridLayout contentLayout = new GridLayout(3, false);
    contentArea.setLayout(contentLayout);

    // addContent rows appear above the filename row and appendContent rows below it.
    this.addContent(contentArea);

    Label label = new Label(contentArea, SWT.NONE);
    label.setText(I18n._ts(TextType.XFLD, "&Filename:"));
    data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    label.setLayoutData(data);
    this.fileCombo = new Combo(contentArea, SWT.BORDER | SWT.FLAT);
    this.fileCombo.setToolTipText(I18n._ts(TextType.XTOL, "The name of the file to export to"));

    data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
    this.fileCombo.setLayoutData(data);
    this.fileCombo.setFocus();
    AccHelper.setControlAcc(this.fileCombo, new AccHelper.TextProvider() {

      @Override
      public String getText() {
        return I18n._ts(TextType.XFLD, "Filename:") + ',' + ExportDialogBase.this.fileCombo.getText();
      }
    });
    Button chooseFileButton = new Button(contentArea, SWT.PUSH);
    chooseFileButton.setText(I18n._ts(TextType.XBUT, "&Browse..."));
    chooseFileButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
        fileDialog.setFileName(ExportDialogBase.this.fileCombo.getText());
        fileDialog.setFilterExtensions(ExportDialogBase.this.getFileExtensions());
        fileDialog.setFilterNames(ExportDialogBase.this.getFileExtensionDescriptions());
        String newFile = fileDialog.open();
        // The extension index is updated even when the file dialog is cancelled and newFile is
        // null.
        ExportDialogBase.this.extensionIndex = SWTCapabilitiesAndBugs.getExtensionFromFileDialog(fileDialog);
        if (newFile != null) {
          ExportDialogBase.this.fileCombo.setText(newFile);
        }

      }
    });
    data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    chooseFileButton.setLayoutData(data);
    // Subclass widgets are created before restoreState runs, so setAdditionalState can set them.
    this.appendContent(contentArea);
    // init remembered values
    this.restoreState();
    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, this.getHelpKey());
    parent.layout();
    return mainArea;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    this.createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    this.createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  protected boolean checkOverwrite(String file) {
    // Returns true when the file does not exist or the user confirms the overwrite.
    if (new File(file).exists()) {
      if (!MessageDialog.openConfirm(
              this.getShell(),
              I18n._ts(TextType.XGRP, "File exists"),
              I18n._ts(TextType.YMSG, "The file {0} already exists. Do you want to overwrite it?", new Object[] { file }))) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected void okPressed() {
    String file = this.fileCombo.getText();
    if (file.length() == 0) {
      this.setErrorMessage(I18n._s("No file specified!"));
      return;
    }

    // The name goes into the history and is saved before the job is requested, so it is remembered
    // even if the subclass returns null after a declined overwrite.
    this.addToHistory(file);
    this.saveState();
    Job job = this.getExportJob(file, this.extensionIndex);
    // With no job, the dialog stays open for a different file name.
    if (job == null) {
      return;
    }
    job.setPriority(Job.SHORT);
    job.schedule();
    this.close();
    super.okPressed();
  }

  /**
   * Moves the name to the front without duplicating it. Adding b to [a, b, c] gives [b, a, c], and
   * a 16th distinct name drops the oldest.
   */
  private void addToHistory(String toAdd) {
    if (this.fileHistory.contains(toAdd)) {
      this.fileHistory.remove(toAdd);
    }
    this.fileHistory.add(0, toAdd);
    while (this.fileHistory.size() > HISTORY_SIZE) {
      this.fileHistory.remove(this.fileHistory.size() - 1);
    }
  }

  protected abstract String getExportKey();

  protected abstract String getHelpKey();

  protected abstract String[] getAdditionalState();

  protected abstract void setAdditionalState(String[] state);

  protected void addContent(Composite contentArea) {
    // do nothing by default
  }

  protected void appendContent(Composite contentArea) {
    // do nothing by default
  }

  protected abstract Job getExportJob(String file, int extensionIndex);

  protected abstract String[] getFileExtensions();

  protected abstract String[] getFileExtensionDescriptions();

}
