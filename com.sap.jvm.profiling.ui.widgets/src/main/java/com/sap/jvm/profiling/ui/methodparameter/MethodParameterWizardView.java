/*
 * Displays a method parameter read-only, outside the wizard. Each show call first records the
 * parameter that getAsRequestedParameter returns, then wraps its source in an MPTDefinition. That
 * definition goes to the embedded MethodParameterWizardViewMethodInfo, which is rebuilt without a
 * validation state and laid out again.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterWizard.MPTDefinition;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows a method parameter (or method definition) outside of the wizard: the traced method with
 * the traced part framed, and the modifier chain applied to it.
 */
public class MethodParameterWizardView extends Composite {

	/**
	 * The info widget is created once in the constructor and reused for every parameter shown.
	 */
	private final MethodParameterWizardViewMethodInfo methodInfo;

	/** the parameter shown, <code>null</code> before anything is shown */
	private RequestedMethodParameter parameter;

	public MethodParameterWizardView(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());

		// The border and fill layout sit on this intermediate composite. It grabs horizontal space
		// only, so the info keeps its natural height.
		Composite cmp = new Composite(this, SWT.BORDER | SWT.FLAT | SWT.WRAP);
		cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		cmp.setLayout(new FillLayout());
		methodInfo = new MethodParameterWizardViewMethodInfo(cmp);
	}

	/**
	 * Shows the method parameter or method definition stored in the given filter store entry.
	 */
	public void showParameterStoreEntry(ProfilingFilterStoreEntry entry) {
		// The remembered parameter is derived from the entry, while the definition shown is built
		// from the entry itself.
		parameter = entry.asMethodParameter(null);
		show(new MPTDefinition(entry, false, null));
	}

	/**
	 * Shows the given method parameter.
	 */
	public void showParameter(RequestedMethodParameter parameter) {
		this.parameter = parameter;
		show(new MPTDefinition(parameter, null));
	}

	/**
	 * @return the parameter shown, <code>null</code> if none was shown yet
	 */
	public RequestedMethodParameter getAsRequestedParameter() {
		return parameter;
	}

	private void show(MPTDefinition definition) {
		// The chain is shown behind the last modifier, so that no single modifier is framed.
		int lastModifier = definition.getLastValidModifierIndex();
		// Example: a last valid modifier at index 2 gives page index 3, so the chain lists
		// modifiers 0 to 2. A result of -1 (no valid modifier) stays -1, which hides the chain.
		methodInfo.setMPTDefinition(definition, lastModifier >= 0 ? lastModifier + 1 : -1);
		// A null state means the error background is never switched on here.
		methodInfo.recreateMethodInfo(null);
		// A deep layout is needed because the rebuilt info can change size.
		layout(true, true);
	}
}
