package com.sap.jvm.profiling.controller.model.thread;

import com.sap.jvm.profiling.controller.ResourceController;

/**
 * Base interface for all thread dump controllers.
 * 
 */
public interface ThreadDumpBaseController<T extends ResourceController> {

	/**
	 * Returns a value indicating whether at least one thread of the thread dump is selected.
	 * 
	 * @return true if at least one thread of the thread dump is selected; otherwise false
	 */
	public boolean isAnySelected();
}
