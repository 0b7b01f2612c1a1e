/*
 * Asks for a new configuration name in one text field, prefilled and fully selected with the
 * current name. openConfigurationRenamingDialog seeds result with the initial name, opens the
 * dialog and returns result afterwards. okPressed overwrites result only when the text differs
 * from the initial name, so Cancel or an unchanged name returns the initial value.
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
 * 
 * rename a configuration via a dialog
 * 
 * 
 */
public class ConfigurationRenamingDialog extends WorkbenchTitleAreaDialog {
   
	private final String initial;
	private String result;
	
	private Text txtName;
	
	/**
	 * @return the new name, or <code>initial</code> if it was not changed
	 */
	public static String openConfigurationRenamingDialog(Shell shell, String initial){
	
		ConfigurationRenamingDialog dlg = new ConfigurationRenamingDialog(shell, initial);
		// Seeding the result here is what makes Cancel return the unchanged name.
		dlg.result = initial;
		dlg.open();
		return dlg.result;
	}
	
	private ConfigurationRenamingDialog(Shell parentShell, String initial) {
		super(parentShell);
		this.initial = initial;
		setHelpAvailable(false);
		// Sets the title area background to white.
		setTitleAreaColor(new RGB(0xff,0xff,0xff));
		setShellStyle(this.getShellStyle() | SWT.RESIZE);	
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18n._s("Rename..."));
		newShell.setMinimumSize(250, 70);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dlgArea = (Composite)super.createDialogArea(parent);
		Composite control = new Composite(dlgArea, SWT.NONE);
		control.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		// set dialog title, image and message
		setTitle(I18n._s("Configuration Renaming"));
		setTitleImage(ProfilingIconsPlugin.getImage("decorators/view_rename_wiz.gif"));
		setMessage(I18n._s("Specify a new Configuration Name"));
		
		// name
		control.setLayout(new GridLayout(2, false));
		// An empty label spanning both columns gives space above the name row; the last label
		// grabs the extra height below it.
		Label lblName = new Label(control, SWT.NONE);
		lblName.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true, false, 2, 1));
		lblName = new Label(control, SWT.NONE);
		lblName.setText(I18n._s("Configuration Name:"));
		lblName.setLayoutData(new GridData(GridData.FILL, GridData.FILL,false, false));
		txtName = new Text(control, SWT.BORDER);
		txtName.setText(initial);
		txtName.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true, false));
		// The whole name is preselected, so typing replaces it.
		txtName.selectAll();
		lblName = new Label(control, SWT.NONE);
		lblName.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true, true, 2, 1));
		// Returns the inner composite rather than dlgArea, although both are in the dialog.
		return control;
	}
	
	@Override
	protected void okPressed() {
		// Equal text leaves result at the initial name.
		if (txtName.getText() != null && !txtName.getText().equals(initial))
			result = txtName.getText();
		super.okPressed();	
	}
}
