package com.sap.jvm.profiling.ui.actions;

import com.sap.jvm.profiling.ui.ProfilingUIConstants;

import org.eclipse.debug.ui.actions.ContextualLaunchAction;

/**
 * Implementation provides contributed "profileAs" sub-menu to menu containing "profile as". 
 *
 */
public class ProfileContextualLaunchAction extends ContextualLaunchAction {

	/**
	 * Keyed by launch mode, not group id, so it lists shortcuts for the profile mode.
	 */
	public ProfileContextualLaunchAction() {
		super(ProfilingUIConstants.RUN_MODE);
	}

}
