/*
 * Supplies the profiling runtime with workbench resources: temporary, workspace and
 * per-configuration directories, filter stores and their histories, a method parameter group
 * store, a views management data provider and a fixed locale. Most methods delegate to the
 * plugin's default instance or to the workbench controller's workspace, so they need the plugin to
 * be running. The class keeps no state of its own.
 */
package com.sap.jvm.profiling.ui.workbench.runtime;

import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStore;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreHistory;
import com.sap.jvm.profiling.snapshot.filter.ProfilingMethodParameterGroupStore;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingViewsManagementDataProvider;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchController;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.filter.ProfilingMethodParameterGroupStoreImpl;
import com.sap.jvm.profiling.ui.workbench.views.management.ProfilingViewUtils;

import java.io.File;
import java.util.Locale;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.XMLMemento;

public abstract class ProfilingWorkbenchRuntime implements ProfilingRuntime.Runtime {

  public File getTempDirectory() {
    return ProfilingWorkbenchPlugin.getDefault().getTempDirectory();
  }
  
  public File getConfigurationTempDir(Configuration cfg) {
    // Both the name and the unique identifier of cfg are passed on, so cfg must not be null.
    return ProfilingWorkbenchController.getWorkspace().getConfigTempDir(cfg.getName(), cfg.getUniqueIdentifier());
  }

  public File getWorkspaceDirectory() {
    return ProfilingWorkbenchPlugin.getDefault().getWorkspaceDirectory();
  }

  public ProfilingFilterStoreHistory<ProfilingFilterStore<XMLMemento>> getFilterHistory(ProfilingRuntime.ProfilingFilterStoreType type) {
    return ProfilingWorkbenchPlugin.getDefault().getFilterHistory(type);
  }

  public ProfilingFilterStore<XMLMemento> getFilterStore(ProfilingRuntime.ProfilingFilterStoreType type) {
    return ProfilingWorkbenchPlugin.getDefault().getFilterStore(type);
  }

  public ProfilingMethodParameterGroupStore<XMLMemento> getMethodParameterGroupStore() {
    // A new store object is created on every call, so separate callers never share one through
    // this method.
    return new ProfilingMethodParameterGroupStoreImpl();
  }

  public ProfilingViewsManagementDataProvider getViewsManagementDataProvider(IWorkbenchWindow window) {
    return ProfilingViewUtils.getViewPathPage(window);
  }

  public Locale getLocale() {
    // Always US, whatever the platform default is, so anything formatted with this locale looks
    // the same on every machine.
    return Locale.US;
  }

}
