package com.sap.jvm.profiling.alert.command;

/**
 * Factory interface to create command objects for JVM alerts.
 * 
 */
public interface AlertCommandFactory {
  
  /**
   * Creates command to disable alerts.
   */
  public DisableAlertCommand createDisableAlertCommand();
  
  /**
   * Creates command to enable alerts.
   */
  public EnableAlertCommand createEnableAlertCommand();
}
