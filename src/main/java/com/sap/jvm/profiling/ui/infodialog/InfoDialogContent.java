/*
 * Supplies a dialog's body: createContents fills the area, and dispose releases it.
 */
package com.sap.jvm.profiling.ui.infodialog;

import org.eclipse.swt.widgets.Composite;

public interface InfoDialogContent {

	public void createContents(Composite parent, InfoDialog dialog);
	
	public void dispose();
}
