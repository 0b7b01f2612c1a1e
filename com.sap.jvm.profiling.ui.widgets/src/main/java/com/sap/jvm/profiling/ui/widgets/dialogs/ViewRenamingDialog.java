/*
 * Asks the user for a new view name. openViewRenamingDialog builds the dialog, opens it, and then
 * reads the result that okPressed sets only when the entered text differs from the initial name.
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
 * Dialog for renaming profiling views.
 */
public class ViewRenamingDialog extends WorkbenchTitleAreaDialog {

	private String initial;
	/**
	 * Stays null unless OK is pressed with a name different from initial.
	 */
	private String result;
	private Text txtName;

	/**
	 * Opens the view renaming dialog.
	 * @param shell parent {@link Shell}
	 * @param initial the current name of the view
	 * @return the new name, <code>null</code> if the dialog was cancelled or the
	 * name remained unchanged
	 */
	public static String openViewRenamingDialog(Shell shell,
			String initial) {
		// JFace dialogs block in open until closed, so result is final by the time it is read.
		ViewRenamingDialog dlg = new ViewRenamingDialog(shell, initial);
		dlg.open();
		return dlg.result;
	}
	
	private ViewRenamingDialog(Shell parentShell, String initial) {
		super(parentShell);
		this.initial = initial;
		setHelpAvailable(false);
		// White background for the title area.
		setTitleAreaColor(new RGB(255,255,255));
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18n._ts(I18n.TextType.XGRP,"Rename..."));
		newShell.setMinimumSize(250, 70);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite control = new Composite((Composite) super
				.createDialogArea(parent), SWT.NONE);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setTitle(I18n._ts(I18n.TextType.XGRP,"View Renaming"));
		setTitleImage(ProfilingIconsPlugin
				.getImage("decorators/view_rename_wiz.gif")); //$NON-NLS-1$
		setMessage(I18n._s("Specify a new View Name"));

		// Two-column grid: an empty label spanning both columns as top spacing, then the caption
		// and the text field, then another spanning label that takes up the extra vertical space.
		control.setLayout(new GridLayout(2, false));
		Label lblName = new Label(control, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		
		lblName = new Label(control, SWT.NONE);
		lblName.setText(I18n._ts(I18n.TextType.XFLD,"View Name:"));
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		
		txtName = new Text(control, SWT.BORDER);
		txtName.setText(initial);
		
		txtName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		lblName = new Label(control, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		return control;
	}
	
	@Override
	protected void okPressed() {
		// The comparison uses equals, so re-entering the same name yields null just as Cancel
		// does; any changed text, including an empty one, is returned.
		if (txtName.getText() != null && !txtName.getText().equals(initial)) {
			result = txtName.getText();
		}
		super.okPressed();
	}
}
