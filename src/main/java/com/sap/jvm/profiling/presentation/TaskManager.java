/*
 * Lets callers hand work off as background or foreground tasks and obtain progress reporters for
 * root and node creation.
 */
package com.sap.jvm.profiling.presentation;

import com.sap.jvm.profiling.resource.ProgressReporter;

public interface TaskManager {
	void performBackgroundTask(Runnable runnable);
	void performForegroundTask(Runnable runnable);
	
	ProgressReporter getRootCreationProgressReporter();
	ProgressReporter getNodeCreationProgressReporter();
}
