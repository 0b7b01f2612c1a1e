package com.sap.jvm.profiling.ui.launch;

import com.sap.jvm.profiling.ui.launch.dialog.LaunchConfigurationTab;

import org.eclipse.swt.graphics.Image;

public abstract class LaunchConfigurationType
{
	/**
	 * The id identifies a launch configuration type uniquely.
	 * @return
	 */
	public abstract String getId();

	/**
	 * Name exposed to end user
	 * @return
	 */
	public abstract String getName();

	/**
	 * Text shown exposed to end user
	 * @return
	 */
	public abstract String getInfo();

	/**
	 * Launch delegate used to execute launch
	 * @return
	 */
	public abstract LaunchDelegate getLaunchDelegate();

	/**
	 * Gets image to be shown to end user
	 * @return
	 */
	public abstract Image getImage();

	/**
	 * List of upfront instantiated launch configuration tabs
	 * @return
	 */
	public abstract LaunchConfigurationTab[] getConfigurationUITabs();

	/**
	 * Hashes by id only. Equals is not overridden here, so two instances with the same id are
	 * equal only if they are the same object. LaunchConfiguration.equals compares type ids
	 * instead.
	 */
	@Override
	public int hashCode() {
		return getId().hashCode();
	}
}
