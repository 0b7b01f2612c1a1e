/*
 * Base for the wizard's pages. Subclasses must implement pageOpened and may override
 * pageValidated, whose default ignores the state it receives.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import org.eclipse.jface.wizard.WizardPage;

public abstract class MethodParameterWizardPage extends WizardPage {

	protected MethodParameterWizardPage(String pageName) {
		super(pageName);
	}

	public abstract void pageOpened();
	
	protected void pageValidated(MethodParameterWizard.ValidationState state) {		
	}
	
}
