package com.sap.jvm.profiling.ui.startup;

import com.sap.jvm.profiling.ui.runtime.ProfilingPluginRuntime;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;

import org.eclipse.ui.IStartup;

/**
 * Entry point for the plugin: is called on early startup of the Eclipse UI and
 * registers the plugin runtime singleton as the profiling runtime
 * {@link ProfilingRuntime}.
 */
public class ProfilingPluginStartup
  implements IStartup
{

  /**
   * Called by the workbench once the UI has started. It registers the shared plugin runtime
   * instance with ProfilingRuntime.
   */
  public void earlyStartup() {
    // this will set up the profiling runtime
    ProfilingRuntime.registerRuntime( ProfilingPluginRuntime.getInstance() );
  }

}
