package com.sap.jvm.profiling.controller.model.thread;

/**
 * Core interface for all thread dump controllers.
 * 
 */
public interface ThreadDumpController {

	/**
	 * Returns the thread dump snapshot controller.
	 * 
	 * @return the thread dump snapshot controller.
	 */
	ThreadDumpSnapshotController getSnapshotController();
}
