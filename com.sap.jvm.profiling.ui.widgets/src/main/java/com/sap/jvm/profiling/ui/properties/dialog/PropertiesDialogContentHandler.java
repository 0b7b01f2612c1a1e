/*
 * Callbacks through which a caller fills the properties dialog and answers its copy, back, forward
 * and dispose requests.
 */
package com.sap.jvm.profiling.ui.properties.dialog;

import org.eclipse.jface.action.IToolBarManager;

public interface PropertiesDialogContentHandler {

	void createContents(IToolBarManager toolBarManager, PropertiesInfoSection infoSection, ProfilingPropertiesDialog dlg);

	void copyToClipBoard();

	void goBack();

	void goForward();

	void dispose();

}
