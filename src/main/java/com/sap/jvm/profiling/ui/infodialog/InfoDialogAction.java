/*
 * Describes one button in an info dialog: run() fires on click, alongside the icon, hover icon and
 * tooltip.
 */
package com.sap.jvm.profiling.ui.infodialog;

import org.eclipse.swt.graphics.Image;

public interface InfoDialogAction extends Runnable {

	Image getIcon();
	
	Image getHoverIcon();
	
	String getToolTip();
	
}
