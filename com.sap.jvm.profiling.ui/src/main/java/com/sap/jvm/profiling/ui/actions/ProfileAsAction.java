package com.sap.jvm.profiling.ui.actions;

import com.sap.jvm.profiling.ui.ProfilingUIConstants;

import org.eclipse.debug.ui.actions.LaunchShortcutsAction;

/**
 * Drop down menu listing the launch shortcuts of the profiling launch group
 *
 */
public class ProfileAsAction extends LaunchShortcutsAction {

	/**
	 * Uses the group id, not the mode, unlike ProfileContextualLaunchAction.
	 */
	public ProfileAsAction() {
		super(ProfilingUIConstants.ID_LAUNCH_GROUP);
	}

}
