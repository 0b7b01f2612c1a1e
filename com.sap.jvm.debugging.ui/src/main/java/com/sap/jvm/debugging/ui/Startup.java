package com.sap.jvm.debugging.ui;

import com.sap.jvm.tracing.Trace;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchDelegate;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.ui.IStartup;

/**
 * This class is used to perform early startup activities, such as setting the preferred launch delegates, 
 * at the earliest possible moment.
 */
public final class Startup implements IStartup
{
  /**
   * Standard constructor.
   */
  public Startup()
  {
  }
  
  /**
   * A CoreException for any launch type stops the remaining types from being configured and is
   * only traced.
   */
  @Override
  public void earlyStartup()
  {
    try
    {
      // Preferred delegates are keyed by mode set. Only debug mode is configured here; other modes
      // are left untouched.
      Set<String> debugMode = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(new String[] {ILaunchManager.DEBUG_MODE})));
      ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
      
      setDefaultDelegate(debugMode, manager, "org.eclipse.jdt.launching.localJavaApplication");
      setDefaultDelegate(debugMode, manager, "org.eclipse.jdt.launching.remoteJavaApplication");
      setDefaultDelegate(debugMode, manager, "org.eclipse.pde.ui.RuntimeWorkbench");
      setDefaultDelegate(debugMode, manager, "org.eclipse.jdt.junit.launchconfig");
      setDefaultDelegate(debugMode, manager, "org.eclipse.pde.ui.JunitLaunchConfig");
      setDefaultDelegate(debugMode, manager, "org.eclipse.pde.ui.EquinoxLauncher");
    }
    catch(CoreException e)
    {
      Trace.error("Error while setting debugging default preferences.", e);
    }
  }

  /**
   * Set a specific launch delegate for a launch type, if no delegate has been set by the user.
   * 
   * @param debugMode A singleton set containing the debug mode
   * @param manager The launch manager
   * @param launchId The launcher ID.
   * @throws CoreException If the delegates cannot be read or set.
   */
  private void setDefaultDelegate(Set<String> debugMode, ILaunchManager manager, String launchId) throws CoreException 
  {
    // Unknown launch type IDs yield null and are skipped.
    ILaunchConfigurationType local = manager.getLaunchConfigurationType(launchId);
    
    if (local != null) 
    {
      // Check if no delegate has been set
      if (local.getPreferredDelegate(debugMode) == null) 
      {
        ILaunchDelegate[] delegates = local.getDelegates(debugMode);
        // Assumes at least one debug delegate exists. The first one is the fallback when no
        // delegate shares the launch type's ID.
        ILaunchDelegate preferred = delegates[0];
        
        for (ILaunchDelegate d : delegates) 
        {
          // A delegate whose ID equals the launch type ID wins over the fallback.
          if (launchId.equals(d.getId())) {
            preferred = d;
            break;
          }
        }
        
        local.setPreferredDelegate(debugMode, preferred);
      }
    }
  }

}
