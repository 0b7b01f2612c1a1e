package com.sap.jvm.profiling.ui.launch.dialog;

import com.sap.jvm.profiling.ui.launch.LaunchConfiguration;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationWorkingCopy;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * One page of a configuration type's editor. Tabs come from the type's getConfigurationUITabs(),
 * and their order must match the tab order in the folder, because tabs are looked up by index.
 */
public interface LaunchConfigurationTab {
	
	/**
	 * Get the text to be displayed as the tab header.
	 * @return the text to be displayed
	 */
	public String getTabText();
	
	/**
	 * Get the icon to be displayed as the tab header.
	 * @return the icon to be displayed
	 */
	public Image getTabIcon();
	
	/**
	 * Create and return the tab contents within the specified container
	 * @param container parent container to hold the tab contents
	 * @param indicator the {@link LaunchConfigurationTabViewMessanger} implementation to manage 
	 *        and send different statuses to the view
	 * @return the root control of the tab
	 */
	public Control createContents(Composite container, LaunchConfigurationTabViewMessanger indicator);
	
	/**
	 * Set default values for the given configuration copy
	 * @param configuration configuration to set default values to
	 */
	public void setDefaults(LaunchConfigurationWorkingCopy configuration);
	
	/**
	 * Initialize the tab view from the given {@link LaunchConfiguration}
	 * @param configuration configuration to initialize values from
	 */
	public void initializeFrom(LaunchConfiguration configuration);
	
	/**
	 * Perform specific changes to the status of the {@link LaunchConfigurationWorkingCopy} related
	 * to this tab.
	 * @param configuration configuration to set updated values to
	 */
	public void performApply(LaunchConfigurationWorkingCopy configuration);
	
	/**
	 * Checks if the given configuration working- or live-copy has valid content and 
	 * configuration attributes.
	 * @param configuration configuration to be validated
	 * @return <code>true</code> if the configuration is valid, <code>false</code> otherwise
	 */
	public boolean isValid(LaunchConfiguration configuration);

}
