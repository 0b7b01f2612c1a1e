/*
 * Provides the launch history menu for the profiling launch group by passing its ID to
 * AbstractLaunchHistoryAction.
 */
package com.sap.jvm.profiling.ui.actions;

import com.sap.jvm.profiling.ui.ProfilingUIConstants;

import org.eclipse.debug.ui.actions.AbstractLaunchHistoryAction;

public class ProfileHistoryMenuAction extends AbstractLaunchHistoryAction {

	public ProfileHistoryMenuAction() {
		super(ProfilingUIConstants.ID_LAUNCH_GROUP);
	}
}
