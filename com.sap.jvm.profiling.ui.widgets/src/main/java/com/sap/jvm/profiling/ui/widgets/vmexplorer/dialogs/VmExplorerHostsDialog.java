/*
 * A resizable title-area dialog that wraps a VmExplorerHostsPage. The constructor creates the
 * page, createDialogArea sets the banner title, image and message and has the page build its
 * contents inside the base dialog area, and OK is passed to the page before the dialog closes.
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.dialogs.WorkbenchTitleAreaDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class VmExplorerHostsDialog extends WorkbenchTitleAreaDialog {

	VmExplorerHostsPage page;

	public VmExplorerHostsDialog(Shell parentShell) {
		super(parentShell);
		
		setHelpAvailable(false);
		setTitleAreaColor(new RGB(255,255,255));
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
		// Created once here, so createDialogArea and okPressed both work on the same page
		// instance.
		page = new VmExplorerHostsPage();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18n._ts(I18n.TextType.XGRP, "Hosts")); //$NON-NLS-1$
		newShell.setMinimumSize(250, 450);
	}


	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(I18n._ts(I18n.TextType.XGRP, "Remote Hosts")); //$NON-NLS-1$
		setTitleImage(ProfilingIconsPlugin.getComposedImage("decorators/title_banner.gif",  //$NON-NLS-1$
											"profiling/hosts_wiz.png"));  //$NON-NLS-1$ 
		setMessage(I18n._ts(I18n.TextType.XGRP, "Add, remote and edit hosts to be shown in the VM explorer.")); //$NON-NLS-1$ 
		
		Composite cnt = (Composite)super.createDialogArea(parent);
		page.createContents(cnt); 
		return cnt;
	}

	@Override
	protected void okPressed() {
		// The page handles OK before super.okPressed closes the dialog, while the page's widgets
		// still exist.
		page.okPressed();
		super.okPressed();
	}
	
}
