package com.sap.jvm.debugging.api.launching;

import com.sap.jvm.debugging.ui.launching.CloudDebuggingTabGroup;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Provides helper functionality for Custom Launchers which add options to a
 * SAP JVM Java Virtual Machine launch configuration.
 */
public class CloudDebuggingCustomLauncherHelper {
  
  /**
   * Sets a password to the given launch configuration.
   * 
   * If the password is null or empty, nothing happens.
   * 
   * @param configuration The working copy of the launch configuration to add the password to.
   * @param password The password to add to the launch configuration.
   */
  public static void setPasswordToLaunchconfiguration(ILaunchConfigurationWorkingCopy configuration, String password) {
    // Null and empty passwords leave the configuration untouched. Only a non-empty password is
    // handed to the tab group.
    if (password != null && !password.equals("")) {
      CloudDebuggingTabGroup.setPasswordDuringLaunch(configuration, password);
    }
  }
  
}
