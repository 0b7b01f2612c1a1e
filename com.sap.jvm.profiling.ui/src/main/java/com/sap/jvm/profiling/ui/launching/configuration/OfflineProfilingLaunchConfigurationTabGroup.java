/*
 * Gives the offline profiling launch dialog three tabs: the profiling offline settings, source
 * lookup and the common launch settings. The dialog calls createTabs, which builds the tabs and
 * hands them to the base class through setTabs.
 */
package com.sap.jvm.profiling.ui.launching.configuration;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

/**
 * The tab group for offline profiling.
 *
 */
public class OfflineProfilingLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	/**
	 * Creates a new OfflineProfilingLaunchConfigurationTabGroup.
	 */
	public OfflineProfilingLaunchConfigurationTabGroup(){
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(ILaunchConfigurationDialog, String)
	 */
	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// Array order is the order the tabs appear in; the mode argument is never read, so every
		// launch mode gets the same tabs.
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {
				new ProfilingOfflineTab(),
				new SourceLookupTab(),
				new CommonTab()
		};
		setTabs(tabs);
	}

}
