/*
 * Runs the standalone profiler. start registers the product runtime, creates the display and
 * blocks in the workbench loop. It then maps the workbench's return code to the application exit
 * code and, however the loop ends, disposes the display and unregisters the runtime. stop may be
 * called from another thread and closes the workbench on the UI thread.
 */
package com.sap.jvm.profiling.ui.rcp;

import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The application of the standalone profiler product. It registers the product's profiling runtime
 * and runs the workbench until it is closed; a restart request is handed back to JvmProfiler,
 * which starts a new process for it.
 */
public class ProfilingApplication implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// Registered before the workbench is created, because ProfilingWorkbenchAdvisor asks the
		// registered runtime for the initial perspective id.
		ProfilingRuntime.registerRuntime(ProfilingRCPRuntime.getInstance());
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new ProfilingWorkbenchAdvisor());
			// RETURN_RESTART becomes EXIT_RESTART so the product is started again; every other
			// code, an emergency close included, ends as EXIT_OK.
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
			ProfilingRuntime.registerRuntime(null);
		}
	}

	@Override
	public void stop() {
		// Nothing to close when the workbench never started or has already ended.
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().syncExec(new Runnable() {
			public void run() {
				// Checked again inside the runnable, because the display may be disposed while the
				// request waits for the UI thread.
				if (!workbench.getDisplay().isDisposed()) {
					workbench.close();
				}
			}
		});
	}
}
