package com.sap.jvm.profiling.ui.launching.configuration;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

/**
 * The tab group for online profiling.
 */
public class OnlineProfilingLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	/**
	 * Creates a new OnlineProfilingLaunchConfigurationTabGroup.
	 */
	public OnlineProfilingLaunchConfigurationTabGroup(){
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(ILaunchConfigurationDialog, String)
	 */
	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// The connect tab comes first, so connection settings appear before profiling settings.
		// Source lookup and common tabs follow, as in the offline group.
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {
				new ProfilingConnectTab(),
				new ProfilingConfigurationTab(),
				new SourceLookupTab(),
				new CommonTab()
		};
		setTabs(tabs);
	}

}
