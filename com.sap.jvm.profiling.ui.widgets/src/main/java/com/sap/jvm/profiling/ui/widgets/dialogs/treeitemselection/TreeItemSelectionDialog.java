/*
 * Resizable selection dialog with a fixed shell title; its contents, sizes and button states come
 * from a TreeItemSelectionContentHandler. The handler builds its contents inside the content area
 * of a ViewForm, is asked again for its preferred size after creation, and is disposed together
 * with the shell.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.widgets.dialogs.WorkbenchTitleAreaDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class TreeItemSelectionDialog<T> extends WorkbenchTitleAreaDialog{

	private TreeItemSelectionContentHandler<T> handler; 
	
	public TreeItemSelectionDialog(Shell parentShell, TreeItemSelectionContentHandler<T> handler) {
		super(parentShell);
		this.handler=handler;
	}
	
	/**
	 * Adds SWT.RESIZE to the shell style before opening, and returns the return code of the open
	 * call.
	 */
	public static int open(Shell parent,TreeItemSelectionContentHandler<?> handler){
		TreeItemSelectionDialog<?> dlg = new TreeItemSelectionDialog(parent,handler);
		dlg.setShellStyle(dlg.getShellStyle()|SWT.RESIZE);
		return dlg.open();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(I18n._s("Select"));
		shell.setMinimumSize(handler.getMinimumSize());
		shell.setSize(handler.getPreferredSize());
		// Ties the handler's cleanup to the disposal of the shell, so it runs however the dialog
		// closes.
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				handler.dispose();
			}
		});
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite mainArea=(Composite) super.createDialogArea(parent);
		
		ViewForm mainForm=new ViewForm(mainArea, SWT.FLAT);
		mainForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite content=new Composite(mainForm, SWT.NONE);
		content.setLayout(new FillLayout());
		mainForm.setContent(content);
		handler.createContents(mainForm,content,this);
		handler.setBranding(parent.getShell(),this);
		
		// Runs later on the UI thread; the shell is checked for null because the dialog may
		// already be closed by then.
		getShell().getDisplay().asyncExec(new Runnable() { //ensure recommended size
			@Override
			public void run() {
				Shell shell = getShell();
				if(shell!=null){
					shell.setSize(handler.getPreferredSize());
				}
			}
		});
		return parent;
	}
	
	@Override
	protected void dialogContentsCreated() {
		handler.updateState(this);	
	}
	
	public void setButtonState(int buttonId,boolean enabled){
		// getButton gives null for an id that has no button, and such an id is then ignored.
		Button button = getButton(buttonId);
		if(button!=null){
			button.setEnabled(enabled);
		}
	}
}
