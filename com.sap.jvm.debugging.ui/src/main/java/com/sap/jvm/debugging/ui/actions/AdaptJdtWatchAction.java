package com.sap.jvm.debugging.ui.actions;

import org.eclipse.jdt.internal.debug.ui.actions.WatchAction;

/**
 * Adapts the implementation of the watch action to the needs of the SAP debugger.
 */
public final class AdaptJdtWatchAction extends WatchAction
{
  /** The single instance of this class */
  private static AdaptJdtWatchAction instance = null;
  
  
  /** 
   * Creates the action and registers it as the single instance.
   */
  public AdaptJdtWatchAction()
  {
    // Each construction replaces the registered instance. getInstance returns the most recently
    // created action, or null before any exists.
    instance = this;
  }
  
  /**
   * Gets the singleton instance of this class.
   * @return the instance.
   */
  public static AdaptJdtWatchAction getInstance() 
  {
    return instance;
  }
}
