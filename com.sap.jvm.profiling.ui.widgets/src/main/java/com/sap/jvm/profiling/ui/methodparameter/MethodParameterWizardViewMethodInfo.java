/*
 * Stacks two child widgets in a zero-margin grid: the method snippet and the modifier chain below
 * it. setMPTDefinition hands the definition to both children and records the page index. That
 * index is read only by recreateMethodInfo, which callers run afterwards. It decides from the
 * index whether the chain row exists, and from the validation state whether the shared error
 * background is on while both children rebuild.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.ui.methodparameter.MethodParameterWizard.MPTDefinition;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterWizard.ValidationState;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The info area of the method parameter pages and views: the traced method as a Java-like snippet
 * and, on a modifier page, the modifier chain up to that page below it. Parts are drawn on the
 * error background while the validation state reports an error that concerns them.
 */
public class MethodParameterWizardViewMethodInfo extends Composite {

	private final MethodParameterWizardMethodInfo methodInfo;
	private final MethodParameterWizardModifierInfo modifierInfo;
	private final GridData modifierData;

	/** index of the modifier page shown, -1 if the info belongs to no modifier page */
	private int pageIdx = -1;

	public MethodParameterWizardViewMethodInfo(Composite parent) {
		super(parent, SWT.NONE);
		// The parent gets the same list background, so the area around this widget shows no
		// different colour.
		setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		parent.setBackground(getBackground());
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);

		methodInfo = new MethodParameterWizardMethodInfo(this, null);
		methodInfo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		modifierInfo = new MethodParameterWizardModifierInfo(this, null);
		// Kept so that recreateMethodInfo can set exclude and drop the chain row from the grid.
		modifierData = new GridData(SWT.FILL, SWT.FILL, true, false);
		modifierInfo.setLayoutData(modifierData);
	}

	/**
	 * Shows the method of the definition, without a modifier chain.
	 */
	public void setMPTDefinition(MPTDefinition mptDef) {
		// -1 hides the chain at the next recreateMethodInfo.
		setMPTDefinition(mptDef, -1);
	}

	/**
	 * Shows the method of the definition and its modifier chain, the modifier at pageIdx
	 * framed.
	 */
	public void setMPTDefinition(MPTDefinition mptDef, int pageIdx) {
		this.pageIdx = pageIdx;
		methodInfo.setMPTDefinition(mptDef);
		modifierInfo.setMPTDefinition(mptDef);
	}

	/**
	 * Rebuilds the info from the definition.
	 *
	 * @param state the result of the last validation, <code>null</code> if not validated
	 */
	void recreateMethodInfo(ValidationState state) {
		boolean showModifiers = pageIdx >= 0;
		// An error in a later modifier does not concern the pages before it.
		boolean error = state != null && state.getErrorMsg() != null
				&& !(showModifiers && state.isErrorInModifier() && state.getErrorModifierIdx() > pageIdx);
		if (error) {
			MethodParameterWizardMethodInfo.switchToErrorBackground();
		}
		// The error background is switched through static methods of the method info class. The
		// finally resets it even if a rebuild throws, so later rebuilds are not drawn as errors.
		try {
			methodInfo.recreateMethodInfo();
			if (showModifiers) {
				modifierInfo.recreateMethodInfo(pageIdx);
			}
		} finally {
			MethodParameterWizardMethodInfo.resetErrorBackground();
		}
		modifierInfo.setVisible(showModifiers);
		// Hiding alone would leave an empty row; exclude also takes the row out of the grid's size
		// computation.
		modifierData.exclude = !showModifiers;
		layout(true, true);
	}
}
