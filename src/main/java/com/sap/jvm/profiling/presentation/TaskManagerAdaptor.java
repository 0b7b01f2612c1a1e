/*
 * Runs every task at once on the calling thread. Foreground tasks hold this object's monitor, so
 * two threads cannot run them on one instance at the same time. Each call returns a new progress
 * reporter.
 */
package com.sap.jvm.profiling.presentation;

import com.sap.jvm.profiling.resource.ProgressReporter;

public class TaskManagerAdaptor implements TaskManager {

	@Override
	public ProgressReporter getNodeCreationProgressReporter() {
		return new ProgressReporter();
	}

	@Override
	public ProgressReporter getRootCreationProgressReporter() {
		return new ProgressReporter();
	}

	@Override
	public void performBackgroundTask(Runnable runnable) {
		runnable.run();
	}

	@Override
	public void performForegroundTask(Runnable runnable) {
		synchronized(this) {
			runnable.run();
		}
	}
}
