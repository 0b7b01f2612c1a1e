/*
 * Asks the user for a new snapshot name in a modal title-area dialog and returns a name only when
 * it changed. The static opener builds the dialog, blocks in open, then reads the result field
 * that okPressed fills. Cancelling never reaches okPressed, so the result stays null in that case.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to enter a new name for a snapshot.
 */
public class SnapshotRenamingDialog extends WorkbenchTitleAreaDialog
{
	/**
	 * Name shown in the text field at start; okPressed compares the edited text against it to
	 * decide whether anything changed.
	 */
	private final String initial;
	/**
	 * Stays null unless OK is pressed with text that differs from the initial name.
	 */
	private String result;
	private Text txtName;

	/**
	 * Opens the snapshot renaming dialog for the specified snapshot
	 * 
	 * @param shell The shell
	 * @param initial initial string of the text widget
	 * @return the new name, or <code>null</code> if the name was not changed
	 */
	public static String openSnapshotRenamingDialog(Shell shell, String initial)
	{
		SnapshotRenamingDialog dlg = new SnapshotRenamingDialog(shell, initial);
		dlg.open();
		// For example, with initial "Run 1", pressing OK on "Run 1" returns null, while pressing
		// OK on "Run 2" returns "Run 2".
		return dlg.result;
	}

	private SnapshotRenamingDialog(Shell parentShell, String initial)
	{
		super(parentShell);
		this.initial = initial;
		setHelpAvailable(false);
		setTitleAreaColor(new RGB(255,255,255));
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(I18n._s("Rename..."));
		newShell.setMinimumSize(250,70);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite control = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setTitle(I18n._s("Snapshot Renaming"));
		setTitleImage(ProfilingIconsPlugin.getImage("decorators/view_rename_wiz.gif"));
		setMessage(I18n._s("Specify a new Snapshot Name"));

		control.setLayout(new GridLayout(2, false));

		// Empty label spanning both grid columns, leaving a blank row above the input row.
		Label lblName = new Label(control, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		lblName = new Label(control, SWT.NONE);
		lblName.setText(I18n._s("Snapshot Name:"));
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		txtName = new Text(control, SWT.BORDER);
		txtName.setText(initial);
		txtName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Pre-selects the old name so the first keystroke replaces it.
		txtName.selectAll();

		// Filler row spanning both columns that grabs the extra vertical space, so the input row
		// stays at the top when the dialog is resized.
		lblName = new Label(control, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		return control;
	}

	@Override
	protected void okPressed()
	{
		// The comparison is case sensitive, so changing only the letter case counts as a new name.
		if (txtName.getText() != null && !txtName.getText().equals(initial))
		{
			result = txtName.getText();
		}
		super.okPressed();
	}

}
