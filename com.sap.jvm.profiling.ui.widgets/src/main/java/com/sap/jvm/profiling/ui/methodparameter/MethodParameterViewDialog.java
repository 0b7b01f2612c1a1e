/*
 * A title-area dialog that shows one requested method parameter or method definition, read-only or
 * editable. Static open methods are the only way to build it. The configuration page is created in
 * an async runnable after the dialog area exists, and okPressed reads the edited state back from
 * that page.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime.ProfilingFilterStoreType;
import com.sap.jvm.profiling.ui.widgets.dialogs.WorkbenchTitleAreaDialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class MethodParameterViewDialog extends WorkbenchTitleAreaDialog {

	private boolean editable;
	private MethodParameterConfigurationPage mptPage;
	private boolean isMethodDef;
	private final RequestedMethodParameter parameter;
	private RequestedMethodParameter modifiedParameter;

	/**
	 * Looks the key up in the global method-parameter store; an unknown key opens nothing.
	 */
	public static void openReadOnlyDialog(Shell parent, String parameter) {
		ProfilingFilterStoreEntry entry = ProfilingRuntime.getRuntime().getFilterStore(ProfilingFilterStoreType.METHOD_PARAMETERS).getEntry(parameter);
		if (entry!=null) {
			MethodParameterViewDialog dlg = new MethodParameterViewDialog(parent, entry.asMethodParameter(null), false);
			dlg.open();
		}
	}

	public static void openReadOnlyDialog(Shell parent, RequestedMethodParameter parameter) {
		if (parameter!=null) {
			MethodParameterViewDialog dlg = new MethodParameterViewDialog(parent, parameter, false);
			dlg.open();
		}
	}

	/**
	 * Returns the page's edited state on OK and null on cancel.
	 */
	public static RequestedMethodParameter openEditDialog(Shell parent, RequestedMethodParameter parameter) {
		MethodParameterViewDialog dlg = new MethodParameterViewDialog(parent, parameter, true);
		if (dlg.open() == Dialog.OK) {
			return dlg.modifiedParameter;
		}
		return null;
	}

	private MethodParameterViewDialog(Shell shell, RequestedMethodParameter parameter, boolean editable) {
		super(shell);
		this.parameter = parameter;
		this.editable = editable;
		// An index of -1 marks a method definition, which switches the shell's icon and title.
		this.isMethodDef = parameter.getIndex() == -1;
	}

	/**
	 * Only OK and Cancel are created, and Cancel only in edit mode, so read-only dialogs have just
	 * an OK button.
	 */
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		switch (id) {
		//yes
		case IDialogConstants.OK_ID:
			super.createButton(parent, id, label, defaultButton);
			break;
		//no
		case IDialogConstants.CANCEL_ID:
			if (editable) {
				super.createButton(parent, id, label, defaultButton);
			}
			break;
		}
		return null;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setImage(ProfilingIconsPlugin.getImage(isMethodDef ? "types/method_body.gif" : "types/parameter.gif"));
		newShell.setText(isMethodDef ? I18n._s("Method Definition") : I18n._s("Method Parameter"));
		newShell.setMinimumSize(800, 600);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite mainArea = (Composite) super.createDialogArea(parent);

		// Building the page is deferred to a later UI event, so mptPage stays null until this
		// runs; okPressed depends on it having run.
		getShell().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				mainArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				setTitleImage(ProfilingIconsPlugin.getImage("profiling/method_param_wiz.gif"));
				setTitle(parameter.getName());
				setMessage(parameter.getDescription());

				mptPage = new MethodParameterConfigurationPage(mainArea);
				if (editable) {
					mptPage.viewParameter(parameter);
				} else {
					mptPage.viewReadOnlyParameter(parameter);
				}
				mptPage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				mainArea.layout();
			}

		});

		return mainArea;
	}

	 /**
	  * Clearing the default button means Enter in the page does not trigger OK.
	  */
	 @Override
	protected void dialogContentsCreated() {
	        getShell().setDefaultButton(null);
	        getShell().setDefaultButton(null);
	    }

	@Override
	protected void okPressed() {
		modifiedParameter = mptPage.getViewState();
		super.okPressed();
	}
}
