package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ProgressReporterListenerAdapter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.viewer.TaskManager;

/**
 * Tasks run only while a task manager is set; otherwise the run methods return false and the
 * caller must handle the work itself.
 */
public abstract class AbstractModelImpl extends AbstractResource implements TypedModel {

	// task manager for parallel processing (optional, can be null)
	private volatile TaskManager taskManager;
	
	protected AbstractModelImpl(TaskManager taskManager, ResourceName name) {
		super(name);
		this.taskManager = taskManager;
	}

	/** Posts a runnable to a thread that may be used for background processing. */
	protected final boolean runBackgroundTask(Runnable r) {
		// The volatile field is read once, so the null check and the call use the same manager
		// even if setTaskManager runs meanwhile.
		TaskManager tmpManager = this.taskManager;
		if (tmpManager == null) {
			return false;
		}
		tmpManager.performBackgroundTask(r);
		return true;
	}

	/** Posts a runnable to a thread that may be used for foreground processing. */
	protected final boolean runForegroundTask(Runnable r) {
		TaskManager tmpManager = this.taskManager;
		if (tmpManager == null) {
			return false;
		}
		tmpManager.performForegroundTask(r);
		return true;
	}

	/** Sets a task manager for the model. If a task manager was already set,
	 *  the argument must be null. */ 
	protected final void setTaskManager(TaskManager taskManager) {
		// Allows only setting a manager when none is set, or clearing it; replacing one manager
		// with another fails when assertions are enabled.
		assert this.taskManager == null || taskManager == null;
		this.taskManager = taskManager;
	}
	
	/** the progress reporter to be used when model.getRoot(...) is called first.
	 * The reporter returned by this method may be different from the one returned
	 * by {@link #getNodeCreationProgressReporter()}. */
	protected final ProgressReporter getRootCreationProgressReporter() {
		TaskManager tmpManager = this.taskManager;
		if (tmpManager == null) return getCancellingProgressReporter();
		return tmpManager.getRootCreationProgressReporter();
	}

	/** the progress reporter to be used for further calls during the lifetime of the model
	 * than model.getRoot(...). */
	protected final ProgressReporter getNodeCreationProgressReporter() {
		TaskManager tmpManager = this.taskManager;
		if (tmpManager == null) return getCancellingProgressReporter();
		return tmpManager.getNodeCreationProgressReporter();
	}
	
	/**
	 * A new reporter on each call, whose listener always asks to cancel, so work without a task
	 * manager stops at once.
	 */
	private ProgressReporter getCancellingProgressReporter() {
		final ProgressReporter result = new ProgressReporter();
		result.addListener(new ProgressReporterListenerAdapter() {
			public boolean shouldCancel() { return true; }
		});
		return result;
	}
}
