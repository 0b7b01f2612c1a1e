/*
 * Callback contract for MonitoringBoardDialog, which calls createContents first, then copy and
 * navigation from key-bound actions, initSize asynchronously afterwards, and dispose when its
 * shell is disposed.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public interface MonitoringBoardDialogContentHandler {

	void createContents(IToolBarManager toolBarManager, Composite content, MonitoringBoardDialog monitoringBoardDialog);

	void copyToClipBoard();
	
	void goNextSelected();
	
	void goPreviousSelected();
	
	void next();	
	
	void previous();
	
	void dispose();

	void initSize();

}
