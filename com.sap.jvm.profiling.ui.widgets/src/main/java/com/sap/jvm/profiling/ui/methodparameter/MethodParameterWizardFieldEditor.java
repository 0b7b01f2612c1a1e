/*
 * A single-line proposals editor checked by the method-name validator. Unlike the class editor, it
 * starts with no preset text and leaves search behaviour to the base controller.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.MethodParameterValidatorFactory;
import com.sap.jvm.profiling.ui.text.ProfilingSearchProposalsTextEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class MethodParameterWizardFieldEditor extends MethodParameterWizardProposalsEditorController {

	private InputValidator methodDefValidator = MethodParameterValidatorFactory.getMethodNameValidator();

	/**
	 * Replaces the parent's layout with a margin-less GridLayout holding just this editor.
	 */
	public MethodParameterWizardFieldEditor(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);

		ProfilingSearchProposalsTextEditor editor = new ProfilingSearchProposalsTextEditor(parent, SWT.SINGLE | SWT.BORDER | SWT.FLAT);
		editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		initUI(editor);
	}

	@Override
	protected InputValidator getValidator() {
		return methodDefValidator;
	}
}
