package com.sap.jvm.profiling.ui.cfg;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.tracing.Trace;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to export a generated profiling configuration as command line
 * flags in order to perform exactly this profiling session on a given
 * machine by an end-user. This Wizard allows to export either into a
 * file or to the clipboard.
 */
public class CfgExportCommandLineDialog extends TitleAreaDialog implements ClipboardOwner {

	/**
	 * Preference keys for this dialog's last valid choices. They differ from the jvmprof dialog's
	 * keys, so the two dialogs keep separate settings in the shared preference store.
	 */
	private static final String KEY_EXP_FILE = "KEY_CMD_LINE_EXP_FILE";
	private static final String KEY_PRF_FILE = "KEY_CMD_LINE_PRF_FILE";
	private static final String KEY_SINGLE_LINE = "KEY_CMD_LINE_SINGLE_LINE";
	
	/** Name of the file into which the export string should be written. */
	private String expFile = "";
	
	/** Name of the file, into which the profiling data should be written by the target VM. */
	private String prfFile = "";
	
	/** Is the export performed via the clipboard? */
	private boolean isExportToClip;
	
	/** Should a profiling file be specified in the export? */
	private boolean isPrfFile;
	
	/** Should the profiling flags string be exported as a single line or in multiple lines? */
	private boolean singleLine;
	
	/** The object providing the profiling configuration that should be exported. */
	private ExportCmdLineProvider provider;
	
	/** Token interface for implementing classes capable of converting the information stored in
	 * single instances of that class into command line flags, controlling a profiling session. */
	public interface ExportCmdLineProvider {
		
		/**
		 * Translates the profiling configuration information maintained by this instance
		 * into an exact command line string.
		 * 
		 * @param prfFile	Name of the profiling file in which the profiling results should 
		 * 					be stored by the target JVM.
		 * @param singleLine Should the export string be given in a single line or written using 
		 * multiple lines?
		 * 
		 * @return	A command line string reproducing the configured profiling session.
		 */
		public String exportCmdLineConfiguration(String prfFile, boolean singleLine);
	}
	
	/**
	 * Opens this wizard page on top of the given parent shell to visualize the given 
	 * profiling configuration.
	 * 
	 * @param parent		{@link Shell} on top of which this dialog should be visualized.
	 * @param provider	Object providing all necessary informations on how to create an
	 * 					export string for the current profiling session.
	 */
	public final static void openDialog(Shell parent, ExportCmdLineProvider provider) {
		// The constructor is private, so this is the only way to create the dialog. The provider
		// has to be set before open(), because okPressed() calls it without a null check.
		CfgExportCommandLineDialog dlg = new CfgExportCommandLineDialog(parent);
		dlg.provider = provider;
		dlg.open();
	}

	/**
	 * Creates a new dialog to control the export of a profiling configuration 
	 * being translated into a set of command line flags to control a profiling 
	 * session.
	 * 
	 * @param parentShell	{@link org.eclipse.swt.widgets.Shell} being the parent of this dialog.
	 */
	private CfgExportCommandLineDialog(final Shell parentShell) {
		super(parentShell);
		super.setHelpAvailable(false);
		// Adds SWT.RESIZE to the inherited style so the user can resize the dialog. configureShell
		// sets the lower bound.
		super.setShellStyle(super.getShellStyle() | SWT.RESIZE);
		super.setTitleAreaColor(new RGB(255, 255, 255));
	}

	/**
	 * Sets the name, the minimum size and the image of the shell for this dialog.
	 */
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18n._ts(I18n.TextType.XGRP, "Export Command Line Flags"));
		newShell.setMinimumSize(500, 300);
		newShell.setImage(ProfilingIconsPlugin.getImage("navigation/cmd.gif"));
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		setTitleImage(ProfilingIconsPlugin.getImage("profiling/cmd_wiz.png"));
		setTitle(I18n._ts(I18n.TextType.XGRP, "Export as Command Line Flags"));
		setMessage(I18n._s("Exports the profiling configuration as a set of command line flags." +
		"\nThese can be supplied to a SAP JVM to perform the same profiling run."));
		final Composite content = new Composite((Composite)super.createDialogArea(parent), 
				8388608);
		
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		content.setLayout(new GridLayout());
		
		Group group = new Group(content, SWT.NONE);
		group.setText(I18n._ts(I18n.TextType.XGRP, "Copy to..."));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns: the clipboard checkbox spans both, and the file text and its Browse button
		// share the next row.
		group.setLayout(new GridLayout(2, false));
		
		final Button butClipboard = new Button(group, SWT.CHECK);
		butClipboard.setText(I18n._ts(I18n.TextType.XCKL, "Clipboard?"));
		butClipboard.setToolTipText(I18n._s("If checked, the command line flags will be copied to the clibboard." +
				"\nIf unchecked the command line flags will be written to the file specified below."));
		butClipboard.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
		
		final Text txtFile = new Text(group, 8388608 | SWT.BORDER);
		txtFile.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		txtFile.setToolTipText("The name of the file into which the command line flags should be written.");
		txtFile.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every edit re-validates, so the OK button state and the stored preference follow
				// the text as it is typed.
				expFile = txtFile.getText();
				validateInput();
			}
		});
		final Button butBrowse = new Button(group, SWT.PUSH);
		butBrowse.setText(I18n._ts(I18n.TextType.XBUT, "Browse"));
		butBrowse.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		butBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
				dlg.setFileName("export.txt");
				final String filePath = dlg.open();
				// A cancelled file dialog returns null. That clears the field rather than passing
				// null to setText.
				txtFile.setText(filePath == null ? "" : filePath);
			}
		});
		butClipboard.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				isExportToClip = butClipboard.getSelection();
				butBrowse.setEnabled(!isExportToClip);
				txtFile.setEnabled(!isExportToClip);
				// Clearing expFile in clipboard mode also empties the saved preference, so the
				// next dialog opens in clipboard mode. Unchecking the box restores the path still
				// shown in the text field.
				if (isExportToClip)
					expFile = "";
				else
					expFile = txtFile.getText();
				validateInput();
			}
		});
		
		group = new Group(content, SWT.NONE);
		group.setText(I18n._ts(I18n.TextType.XGRP, "Options"));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns: checkbox, file text and Browse. The single-line checkbox below spans all
		// three.
		group.setLayout(new GridLayout(3, false));
		
		final Button butPrfFile = new Button(group, SWT.CHECK);
		butPrfFile.setText(I18n._ts(I18n.TextType.XCKL, "Profiling File"));
		butPrfFile.setToolTipText(I18n._s("Sets the name of the file into which the generated profiling data should be stored." +
				"\nIf not supplied, the default profiling file name 'sapjvm_<pid>.prf' will be used."));
		butPrfFile.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		
		final Text txtPrfFile = new Text(group, 8388608 | SWT.BORDER);
		txtPrfFile.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		txtPrfFile.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				prfFile = txtPrfFile.getText();
				validateInput();
			}
		});
		final Button butPrfBrowse = new Button(group, SWT.PUSH);
		butPrfBrowse.setText(I18n._ts(I18n.TextType.XBUT, "Browse"));
		butPrfBrowse.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		butPrfBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
				dlg.setFilterExtensions(new String[] {"*.prf"});
				final String filePath = dlg.open();
				txtPrfFile.setText(filePath == null ? "" : filePath);
			}
		});
		butPrfFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				isPrfFile = butPrfFile.getSelection();
				butPrfBrowse.setEnabled(isPrfFile);
				txtPrfFile.setEnabled(isPrfFile);
				// prfFile is kept empty whenever the option is off. okPressed then passes "" to
				// the provider, and the stored empty value turns the option off when the dialog is
				// next opened.
				if (!isPrfFile)
					prfFile = "";
				else
					prfFile = txtPrfFile.getText();
				validateInput();
			}
		});
		
		final Button butSingleLine = new Button(group, SWT.CHECK);
		butSingleLine.setText(I18n._ts(I18n.TextType.XCKL, "Export in a single line"));
		butSingleLine.setToolTipText(I18n._s("If checked, the command line flags will be exported as one line." +
				"\nIf unchecked, the flags will be exported using one flag per line."));
		butSingleLine.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 3, 1));
		butSingleLine.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				singleLine = butSingleLine.getSelection();
				validateInput();
			}
		});
		
		// State is restored from preferences. A non-blank stored export path selects file mode. A
		// blank or missing one falls back to clipboard mode with an empty path.
		IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
		expFile = store.getString(KEY_EXP_FILE);
		if (expFile != null && expFile.trim().length() > 0)
			isExportToClip = false;
		else {
			isExportToClip = true;
			expFile = "";
		}
		butClipboard.setSelection(isExportToClip);
		// setText fires the modify listener, which reassigns expFile to the same text. Its
		// validateInput call returns early because the button bar does not exist yet.
		txtFile.setText(expFile);
		butBrowse.setEnabled(!isExportToClip);
		txtFile.setEnabled(!isExportToClip);
		
		prfFile = store.getString(KEY_PRF_FILE);
		// A non-blank stored profiling file name turns the option on. Otherwise the option is off
		// and the name is reset to empty.
		if (prfFile != null && prfFile.trim().length() > 0) {
			isPrfFile = true;
			butPrfFile.setSelection(true);
			txtPrfFile.setEnabled(true);
			butPrfBrowse.setEnabled(true);
		} else {
			isPrfFile = false;
			butPrfFile.setSelection(false);
			txtPrfFile.setEnabled(false);
			butPrfBrowse.setEnabled(false);
			prfFile = "";
		}
		txtPrfFile.setText(prfFile);
		
		// validateInput stores this value as "true" or "false". A missing key reads as false.
		singleLine = store.getBoolean(KEY_SINGLE_LINE);
		butSingleLine.setSelection(singleLine);
		
		// JFace builds the dialog area before the button bar, so getButton(0) is still null here
		// and this call returns without checking.
		validateInput();
		
		return content;
	}
	
	/**
	 * Checks whether the user input (i.e. the information entered into the controls of this dialog) 
	 * are valid. If yes, the export button will be enabled, otherwise it will be disabled and an
	 * adequate error message will be written.
	 */
	private void validateInput() {
		// Button id 0 is the OK button. It is null until the button bar exists and disposed after
		// close. Listeners that fire in either state must not touch it.
		if (getButton(0) == null || getButton(0).isDisposed()) return;
		
		if (!isExportToClip) {
			// getParentFile() is null for an empty path or a bare name such as "export.txt", so a
			// name without a directory is rejected. "/tmp/export.txt" passes if /tmp exists.
			// Whether the file itself exists is not checked.
			final File file = new File(expFile);
			final File dir = file.getParentFile();
			if (dir == null) {
				setErrorMessage(I18n._s("Invalid export location!"));
				getButton(0).setEnabled(false);
				return;
			} else if (!dir.isDirectory() || !dir.exists()) {
				setErrorMessage(I18n._s("The specified output directory does not exist!"));
				getButton(0).setEnabled(false);
				return;
			}
		}
		
		// The same parent-directory rule applies to the profiling file, but only while its option
		// is checked.
		if (isPrfFile) {
			final File file = new File(prfFile);
			final File dir = file.getParentFile();
			if (dir == null) {
				setErrorMessage(I18n._s("Invalid location of the specified profiling file!"));
				getButton(0).setEnabled(false);
				return;
			} else if (!dir.isDirectory() || !dir.exists()) {
				setErrorMessage(I18n._s("The specified profiling file output directory does not exist!"));
				getButton(0).setEnabled(false);
				return;
			}
		}
		
		getButton(0).setEnabled(true);
		setErrorMessage(null);
		
		// Preferences are written on every valid state, not on OK. The last valid input is
		// remembered even if the dialog is cancelled, and invalid input is never stored.
		IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
		store.setValue(KEY_EXP_FILE, expFile);
		store.setValue(KEY_PRF_FILE, prfFile);
		store.setValue(KEY_SINGLE_LINE, Boolean.toString(singleLine));
	}
	
	protected void okPressed() {
		// prfFile is "" when the profiling-file option is off.
		final String export = provider.exportCmdLineConfiguration(prfFile, singleLine);
		if (isExportToClip) {
			StringSelection txtSelection = new StringSelection(export);
			final Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			// This dialog is registered as clipboard owner, and its lostOwnership does nothing.
			cb.setContents(txtSelection, this);
		} else {
			try {
				// FileOutputStream replaces the contents of an existing file. A failure is
				// traced and shown as an error message, and the dialog stays open.
				PrintWriter out = new PrintWriter(new FileOutputStream(expFile));
				out.print(export);
				out.flush();
				final boolean failed = out.checkError();
				out.close();
				if (failed) {
					setErrorMessage(I18n._s("The export file could not be written!"));
					return;
				}
			} catch (Exception e) {
				Trace.error(e.getMessage(), new Object[] {e});
				setErrorMessage(I18n._s("The export file could not be written!"));
				return;
			}
		}
		super.okPressed();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.datatransfer.ClipboardOwner#lostOwnership(java.awt.datatransfer.Clipboard,
	 *      java.awt.datatransfer.Transferable)
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}
}
