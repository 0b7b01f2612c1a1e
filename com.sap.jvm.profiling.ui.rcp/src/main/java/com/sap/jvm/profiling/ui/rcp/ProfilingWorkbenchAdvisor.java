/*
 * Tells the workbench which perspective the first window opens with, taking the id from the
 * registered profiling runtime, and after startup hands the running workbench to
 * ProfilingWorkbenchController.
 */
package com.sap.jvm.profiling.ui.rcp;

import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchController;

import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Opens the first window with the profiling perspective and, once the workbench runs, installs
 * the workbench controller, which restores the workspace and opens the files JvmProfiler was given
 * (prf.startup.file).
 */
public class ProfilingWorkbenchAdvisor extends WorkbenchAdvisor {

	@Override
	public String getInitialWindowPerspectiveId() {
		// Needs a registered runtime, which ProfilingApplication provides before it creates the
		// workbench.
		return ProfilingRuntime.getRuntime().getProfilingPerspectiveId();
	}

	@Override
	public void postStartup() {
		// postStartup runs once the workbench has started, so the controller receives a running
		// workbench.
		ProfilingWorkbenchController.registerWorkbenchControler(getWorkbenchConfigurer().getWorkbench());
	}
}
