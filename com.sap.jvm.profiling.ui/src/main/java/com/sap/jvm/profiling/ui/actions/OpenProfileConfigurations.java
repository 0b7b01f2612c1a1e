/*
 * Opens the launch configuration dialog on the profiling launch group through the platform's
 * OpenLaunchDialogAction.
 */
package com.sap.jvm.profiling.ui.actions;

import com.sap.jvm.profiling.ui.ProfilingUIConstants;

import org.eclipse.debug.ui.actions.OpenLaunchDialogAction;

public class OpenProfileConfigurations extends OpenLaunchDialogAction {

	public OpenProfileConfigurations() {
		super(ProfilingUIConstants.ID_LAUNCH_GROUP);
	}
}
