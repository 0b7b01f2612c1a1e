package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.ToolBar;

/**
 * Dialog for showing a monitoring board whose content is provided by a
 * {@link MonitoringBoardDialogContentHandler}.
 * It registers global actions for copying the board to the clipboard and
 * for navigating between the selected and all entries.
 */

public class MonitoringBoardDialog extends WorkbenchTitleAreaDialog {
	/** The preferred dialog width. */
	public static final int PREFERRED_WIDTH = 850;

	/** The preferred dialog height. */
	public static final int PREFERRED_HEIGHT = 720;
	
	private MonitoringBoardDialogContentHandler handler;
	
	/**
	 * Constructor
	 * @param parentShell Parent shell used for creation of the new dialog.
	 * @param handler Content handler of this dialog
	 */
	public MonitoringBoardDialog(Shell parentShell, MonitoringBoardDialogContentHandler handler) {
		super(parentShell);
		this.handler = handler;
	}
	
	public static void openDialog(Shell parent, MonitoringBoardDialogContentHandler handler){
		MonitoringBoardDialog dlg = new MonitoringBoardDialog(parent, handler);
		// SWT.RESIZE has to be added before open(), because the shell style is only applied when
		// the shell is created.
		dlg.setShellStyle(dlg.getShellStyle() | SWT.RESIZE);
		dlg.open();
	}

	/**
	 * Prepares the shell (sets title, image and dimensions).
	 * @param newShell The shell that is being prepared.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// set title and image
		newShell.setText(I18n._s("Monitoring Detials"));
		newShell.setImage(ProfilingIconsPlugin.getImage("vm_monitor/sys_info.png"));
		// Holds the shell at 660x400 or larger. It opens at 850x720.
		newShell.setMinimumSize(660, 400);
		// set dimensions
		newShell.setSize(PREFERRED_WIDTH, PREFERRED_HEIGHT);
		newShell.addDisposeListener(new DisposeListener(){

			public void widgetDisposed(DisposeEvent e) {
				// The handler lives as long as the shell, so it is released whenever the dialog
				// closes, however it was closed.
				handler.dispose();
			}
		});
	}

	/**
	 * Don't show cancel button.
	 * 
	 * @param parent parent composite
	 * @param id button id
	 * @param label button label
	 * @param defaultButton is default button
	 * @return the created button, or null for the cancel button
	 */
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Only the OK button is created. Because super.createButton is skipped,
		// getButton(CANCEL_ID) gets no button.
		if (id == IDialogConstants.CANCEL_ID) {
			return null;
		}
		return super.createButton(parent, id, label, defaultButton);
	}

	protected Control createDialogArea(Composite parent) {

		Composite mainArea = (Composite) super.createDialogArea(parent);
		// create the view form. Only a toolbar in the upper and the guided page
		// below it
		ViewForm mainForm = new ViewForm(mainArea, SWT.FLAT | SWT.BORDER);
		mainForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));


		// create content composite that provides the content handler
		Composite content = new Composite(mainForm, SWT.NONE);
		content.setLayout(new FillLayout());
		mainForm.setContent(content);
		
		// create the toolbar
		ToolBar toolbar = new ToolBar(mainForm, SWT.FLAT);
		toolbar.setBackground(mainForm.getBackground());
		final ToolBarManager toolMgr = new ToolBarManager(toolbar);
		toolbar.setLayoutData(new GridData(GridData.FILL_BOTH));
		mainForm.setTopLeft(toolbar);
		mainForm.setTopCenterSeparate(true);
		

		// let the content handler create the page content
		handler.createContents(toolMgr, content, this);
		
		// The forced update shows the items the handler has just contributed.
		toolMgr.update(true);
		// shortcut for copy
		Action action = new Action() {

			public void run() {

				handler.copyToClipBoard();

			}
		};
		// Each action's definition id ties it to a command, so that command's key binding calls
		// the matching handler method.
		action.setActionDefinitionId("org.eclipse.ui.edit.copy");
		registerGlobalAction(action);
		
		// shortcut for next selected
		action = new Action() {
			public void run() {
				handler.goNextSelected();
			}
		};

		action.setActionDefinitionId("com.sap.jvm.profiling.ui.workbench.navigate.next");
		registerGlobalAction(action);

		// shortcut for previous selected
		action = new Action() {
			public void run() {
				handler.goPreviousSelected();
			}
		};
		action.setActionDefinitionId("com.sap.jvm.profiling.ui.workbench.navigate.previous");
		registerGlobalAction(action);
		
		// shortcut for next (all)
		action = new Action() {
			public void run() {
				handler.next();
			}
		};
		action.setActionDefinitionId("com.sap.jvm.profiling.ui.workbench.navigate.next.gc");
		registerGlobalAction(action);
		
		// shortcut for previous (all)
		action = new Action() {
			public void run() {
				handler.previous();
			}
		};
		action.setActionDefinitionId("com.sap.jvm.profiling.ui.workbench.navigate.previous.gc");
		registerGlobalAction(action);

		// Deferred to the event loop so that initSize runs only after the dialog area and button
		// bar exist and the shell has its size; a direct call here would size content the shell
		// has not laid out yet.
		getShell().getDisplay().asyncExec(new Runnable(){

			public void run() {
				handler.initSize();
			}});
		return parent;
	}


}
