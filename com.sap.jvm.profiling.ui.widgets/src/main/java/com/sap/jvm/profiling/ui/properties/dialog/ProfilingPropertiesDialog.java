/*
 * Shows a resizable properties dialog with no cancel button, whose body is a PropertiesInfoSection
 * filled by a caller-supplied PropertiesDialogContentHandler. configureShell titles the shell,
 * sets a 700x500 minimum and ties the handler's dispose to the shell's disposal. createDialogArea
 * puts a separator above the section and binds copy, forward and back commands to the handler. The
 * handler is the one object shared by the shell, the section and the three actions.
 */
package com.sap.jvm.profiling.ui.properties.dialog;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.widgets.dialogs.WorkbenchTitleAreaDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchCommandConstants;

public class ProfilingPropertiesDialog extends WorkbenchTitleAreaDialog {

	private PropertiesDialogContentHandler handler;

	private ProfilingPropertiesDialog(Shell parentShell, PropertiesDialogContentHandler handler) {
		super(parentShell);
		this.handler = handler;
	}

	public static void openDialog(Shell parent, PropertiesDialogContentHandler handler) {
		ProfilingPropertiesDialog dlg = new ProfilingPropertiesDialog(parent, handler);
		// The style must be changed before open creates the shell, or the resize flag would not
		// take effect.
		dlg.setShellStyle(dlg.getShellStyle() | SWT.RESIZE);
		dlg.open();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18n._s("Properties"));
		newShell.setMinimumSize(700, 500);
		// This listener is the only place in this class where handler.dispose is called, and it
		// fires however the shell goes away.
		newShell.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				handler.dispose();
			}
		});
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// the dialog offers no cancel button
		if (id == IDialogConstants.CANCEL_ID) {
			return null;
		}
		return super.createButton(parent, id, label, defaultButton);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The parent itself gets a single column with no margins or spacing, so the separator sits
		// flush on top of the info section, which takes all remaining space.
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);

		Label lblSeparator = new Label(parent, SWT.NONE | SWT.SEPARATOR | SWT.HORIZONTAL);
		lblSeparator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Composite mainArea = new Composite(parent, SWT.FLAT);
		mainArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		mainArea.setLayout(new FillLayout());

		// The section calls handler.createContents from its constructor, so the handler fills the
		// dialog's content at this point.
		new PropertiesInfoSection(mainArea, handler, this);

		Action action = new Action() {

			@Override
			public void run() {
				handler.copyToClipBoard();
			}
		};
		// Each action is registered under a command id, and running it only forwards to the
		// handler.
		action.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_COPY);
		registerGlobalAction(action);

		action = new Action() {

			@Override
			public void run() {
				handler.goForward();
			}
		};
		action.setActionDefinitionId("com.sap.jvm.profiling.ui.workbench.navigateForward");
		registerGlobalAction(action);

		action = new Action() {

			@Override
			public void run() {
				handler.goBack();
			}
		};
		action.setActionDefinitionId("com.sap.jvm.profiling.ui.workbench.navigateBack");
		registerGlobalAction(action);

		// Deferred to the display's event loop so that it runs after the dialog has been built and
		// sized, leaving the shell at the 700x500 minimum set in configureShell.
		getShell().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				getShell().setSize(getShell().getMinimumSize());
			}
		});
		
		return parent;
	}

}
