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
 * Dialog to export a generated profiling configuration as jvmprof
 * command line commands in order to perform exactly this profiling
 * session on a given machine by an end-user. This Wizard allows to
 * export either into a file or to the clipboard.
 */
public class CfgExportJvmProfDialog extends TitleAreaDialog implements ClipboardOwner {

	/**
	 * Preference keys for the jvmprof export. They differ from the command line dialog's keys, so
	 * each dialog restores its own last valid paths.
	 */
	private static final String KEY_EXP_FILE = "KEY_JVM_PROF_EXP_FILE";
	private static final String KEY_PRF_FILE = "KEY_JVM_PROF_PRF_FILE";
	
	/** Name of the file into which the export string should be written. */
	private String expFile = "";
	
	/** Name of the file, into which the profiling data should be written by the target VM. */
	private String prfFile = "";
	
	/** Is the export performed via the clipboard? */
	private boolean isExportToClip;
	
	/** Should a profiling file be specified in the export? */
	private boolean isPrfFile;
	
	/** The object providing the profiling configuration that should be exported. */
	private ExportJvmProfProvider provider;
	
	/** Token interface for implementing classes capable of converting the information stored in
	 * single instances of that class into jvmprof commands, controlling a profiling session. */
	public interface ExportJvmProfProvider {
		
		/**
		 * Translates the profiling configuration information maintained by this instance
		 * into commands of the jvmprof program.
		 * 
		 * @param prfFile	Name of the profiling file in which the profiling results should 
		 * 					be stored by the target JVM.
		 * 
		 * @return	A set of jvmprof commands reproducing the configured profiling session.
		 */
		public String exportJvmProfConfiguration(String prfFile);
	}
	
	/**
	 * Opens this wizard page on top of the given parent shell to visualize the given 
	 * profiling configuration.
	 * 
	 * @param parent		{@link Shell} on top of which this dialog should be visualized.
	 * @param provider	Object providing all necessary informations on how to create an
	 * 					export string for the current profiling session.
	 */
	public final static void openDialog(Shell parent, ExportJvmProfProvider provider) {
		// Only this factory creates the dialog. The provider must be assigned before open(), since
		// okPressed() uses it unchecked.
		CfgExportJvmProfDialog dlg = new CfgExportJvmProfDialog(parent);
		dlg.provider = provider;
		dlg.open();
	}

	/**
	 * Creates a new dialog to control the export of a profiling configuration 
	 * being translated into a set of command line commands to control a profiling 
	 * session.
	 * 
	 * @param parentShell	{@link org.eclipse.swt.widgets.Shell} being the parent of this dialog.
	 */
	private CfgExportJvmProfDialog(final Shell parentShell) {
		super(parentShell);
		super.setHelpAvailable(false);
		// Adds SWT.RESIZE to the inherited style. The minimum size is set in configureShell.
		super.setShellStyle(super.getShellStyle() | SWT.RESIZE);
		super.setTitleAreaColor(new RGB(255, 255, 255));
	}

	/**
	 * Sets the name, the minimum size and the image of the shell for this dialog.
	 */
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18n._ts(I18n.TextType.XGRP, "Export JmvProf Commands"));
		newShell.setMinimumSize(500, 300);
		newShell.setImage(ProfilingIconsPlugin.getImage("navigation/export_for_jvm_prof.png"));
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		setTitleImage(ProfilingIconsPlugin.getImage("profiling/export_as_jvm_prof_wiz.png"));
		setTitle(I18n._ts(I18n.TextType.XGRP, "Export as JvmProf Commands"));
		setMessage(I18n._s("Exports the profiling configuration as a set of commands for the\njvmprof tool supplied with the SAP JVM."));
		final Composite content = new Composite((Composite)super.createDialogArea(parent), 
				8388608);
		
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		content.setLayout(new GridLayout());
		
		Group group = new Group(content, SWT.NONE);
		group.setText(I18n._ts(I18n.TextType.XGRP, "Copy to..."));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns: the clipboard checkbox spans both, and the file text and Browse button fill
		// the row below.
		group.setLayout(new GridLayout(2, false));
		
		final Button butClipboard = new Button(group, SWT.CHECK);
		butClipboard.setText(I18n._ts(I18n.TextType.XCKL, "Clipboard?"));
		butClipboard.setToolTipText(I18n._s("If checked, the commands will be copied to the clibboard." +
				"\nIf unchecked the commands will be written to the file specified below."));
		butClipboard.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
		
		final Text txtFile = new Text(group, 8388608 | SWT.BORDER);
		txtFile.setToolTipText("The name of the file into which the commands should be written.");
		txtFile.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		txtFile.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Each keystroke re-validates and, if the input is valid, stores the path.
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
				// Cancelling the file dialog yields null, which is turned into an empty field.
				txtFile.setText(filePath == null ? "" : filePath);
			}
		});
		butClipboard.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				isExportToClip = butClipboard.getSelection();
				butBrowse.setEnabled(!isExportToClip);
				txtFile.setEnabled(!isExportToClip);
				// In clipboard mode expFile is emptied, and an empty stored path reopens the
				// dialog in clipboard mode. Unchecking takes the path back from the text field.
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
		// Three columns: checkbox, profiling file text and Browse button.
		group.setLayout(new GridLayout(3, false));
		
		final Button butPrfFile = new Button(group, SWT.CHECK);
		butPrfFile.setText(I18n._ts(I18n.TextType.XCKL, "Profiling File"));
		butPrfFile.setToolTipText(I18n._s("Sets the name of the file into which the generated profiling data should be stored." +
				"\nIf not supplied, the default profiling file name 'jvmprof.prf' will be used."));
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
				// When unchecked, prfFile is "" both for the provider and for the stored
				// preference.
				if (!isPrfFile)
					prfFile = "";
				else
					prfFile = txtPrfFile.getText();
				validateInput();
			}
		});
		
		// Restores state from preferences. A blank or missing export path means clipboard mode.
		IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
		expFile = store.getString(KEY_EXP_FILE);
		if (expFile != null && expFile.trim().length() > 0)
			isExportToClip = false;
		else {
			isExportToClip = true;
			expFile = "";
		}
		butClipboard.setSelection(isExportToClip);
		// The modify listener fires here, but its validateInput returns early because the OK
		// button is not created yet.
		txtFile.setText(expFile);
		butBrowse.setEnabled(!isExportToClip);
		txtFile.setEnabled(!isExportToClip);
		
		prfFile = store.getString(KEY_PRF_FILE);
		// A non-blank stored profiling file name enables the option. Otherwise it stays off with
		// an empty name.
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
		
		// The button bar is built after the dialog area, so getButton(0) is null and this call
		// returns at once.
		validateInput();
		
		return content;
	}
	
	/**
	 * Checks whether the user input (i.e. the information entered into the controls of this dialog) 
	 * are valid. If yes, the export button will be enabled, otherwise it will be disabled and an
	 * adequate error message will be written.
	 */
	private void validateInput() {
		// Id 0 is the OK button. It is null before the button bar exists and disposed after close.
		if (getButton(0) == null || getButton(0).isDisposed()) return;
		
		if (!isExportToClip) {
			// A path needs an existing parent directory. "" and bare names like "export.txt" have
			// no parent and are rejected. The file itself need not exist.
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
		
		// Checked only while the profiling-file option is on.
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
		
		// Only valid input is saved, and it is saved immediately, so a cancelled dialog still
		// keeps it.
		IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
		store.setValue(KEY_EXP_FILE, expFile);
		store.setValue(KEY_PRF_FILE, prfFile);
	}
	
	protected void okPressed() {
		// prfFile is "" when no profiling file is requested.
		final String export = provider.exportJvmProfConfiguration(prfFile);
		if (isExportToClip) {
			StringSelection txtSelection = new StringSelection(export);
			final Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			cb.setContents(txtSelection, this);
		} else {
			try {
				// An existing file is overwritten. Failures are only traced, and super.okPressed()
				// still closes the dialog.
				PrintWriter out = new PrintWriter(new FileOutputStream(expFile));
				out.print(export);
				out.flush();
				out.close();
			} catch (Exception e) {
				Trace.error(e.getMessage(), new Object[] {e});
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
