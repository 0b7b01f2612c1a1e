/*
 * Exposes setting a status message and access to a progress indicator.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.util;

import org.eclipse.jface.dialogs.ProgressIndicator;

public interface SetProgressInformation {

	public void setInfoMessage(final String message);

	public ProgressIndicator getProgressIndicator();
}
