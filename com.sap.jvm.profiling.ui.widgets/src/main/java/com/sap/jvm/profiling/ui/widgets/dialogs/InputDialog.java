/*
 * Asks the user for one line of text, showing a header, a message and a labelled text field
 * prefilled with an initial value. openInputDialog reads the result field after open() returns,
 * and only okPressed sets that field, so a cancelled dialog yields null. OK is enabled or disabled
 * as the text changes, depending on whether the trimmed text is empty.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Generic dialog to request information from the user.
 */
public class InputDialog extends WorkbenchTitleAreaDialog {

	private String title;
	private String header;
	private String message;
	private String inputDescr;
	private String initialInput;

	/**
	 * Null until okPressed stores the trimmed text.
	 */
	private String result;

	private Text txtName;

	/**
	 * Opens the dialog and returns the trimmed user input, or null if the dialog was cancelled.
	 */
	public static String openInputDialog(Shell shell, String title, String header, String message, String inputDescr, String initialInput) {
		InputDialog dlg = new InputDialog(shell, title, header, message, inputDescr, initialInput);
		dlg.open();
		return dlg.result;
	}

	/**
	 * @param parentShell
	 */
	public InputDialog(Shell parentShell, String title, String header, String message, String inputDescr, String initialInput) {
		super(parentShell);
		this.title         = title;
		this.header        = header;
		this.message       = message;
		this.inputDescr    = inputDescr;
		this.initialInput  = initialInput;

		setHelpAvailable(false);
		// The title area is white.
		setTitleAreaColor(new RGB(255,255,255));
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
		newShell.setMinimumSize(250, 70);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The fields sit in a composite nested inside the base dialog area, laid out as two
		// columns.
		Composite control = new Composite((Composite)super.createDialogArea(parent), SWT.NONE);
		control.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		Label lblName;

		setTitle(header);

		control.setLayout(new GridLayout(2, false));

		// An empty label spanning both columns leaves a blank row above the input row.
		lblName = new Label(control, SWT.NONE);
		lblName.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));

		lblName = new Label(control, SWT.NONE);
		lblName.setText(inputDescr);
		lblName.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));

		txtName = new Text(control, SWT.BORDER);
		txtName.setText(initialInput);
		txtName.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

		// Enable the OK button only for non-blank input.
		txtName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The text is trimmed first, so whitespace-only input such as "  " has length 0
				// and disables OK.
				getButton(IDialogConstants.OK_ID).setEnabled(txtName.getText() != null && txtName.getText().trim().length() > 0);
			}
		});

		lblName = new Label(control, SWT.NONE);
		// The filler row takes the leftover height, so the input stays near the top when the
		// dialog is resized.
		lblName.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));

		// asyncExec defers setMessage until the UI thread has finished its current work, which
		// includes the rest of building the dialog.
		parent.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				setMessage(message);
			}
		});

		return control;
	}

	@Override
	protected void okPressed() {
		// Stored trimmed, so for "  abc " the caller gets "abc".
		result = txtName.getText().trim();
		super.okPressed();
	}
}
