/*
 * Receives notice from LaunchConfigurationTree when its single selection changes: the previous
 * type or configuration is reported as deselected, then the newly selected one is reported.
 */
package com.sap.jvm.profiling.ui.launch.dialog;

import com.sap.jvm.profiling.ui.launch.LaunchConfiguration;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationType;

/**
 * Listener interface for the configuration tree.
 * 
 */
public interface LaunchConfigurationTreeListener {

  public void configurationTypeSelected(LaunchConfigurationType type);
  public void configurationTypeDeselected(LaunchConfigurationType type);
  
  public void configurationSelected(LaunchConfiguration config);
  public void configurationDeselected(LaunchConfiguration config);
   
}
