/*
 * Toolbar drop-down for the profiling launch group, whose tooltip names the configuration when in
 * profile mode.
 */
package com.sap.jvm.profiling.ui.actions;

import com.sap.jvm.profiling.i18n.I18n;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.actions.AbstractLaunchToolbarAction;

public class ProfilingToolbarAction extends AbstractLaunchToolbarAction {
	public ProfilingToolbarAction() {
		super("com.sap.jvm.profiling.ui.launchGroup.profiling");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.actions.AbstractLaunchToolbarAction#getToolTip(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	protected String getToolTip(ILaunchConfiguration config) {
		// A null configuration or another mode falls back to the default tooltip; otherwise {0} is
		// filled with the configuration name.
		if (config!=null && getMode().equals("profile")	) {
			return I18n._ts(I18n.TextType.XTOL, "Profile {0}", config.getName());
		} else {
			return super.getToolTip(config);
		}
	}
}
