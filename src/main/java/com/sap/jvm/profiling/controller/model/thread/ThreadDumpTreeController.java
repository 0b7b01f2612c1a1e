package com.sap.jvm.profiling.controller.model.thread;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.io.IOException;

/**
 * Base interface for all thread dump-based tree controllers.
 * 
 */
public interface ThreadDumpTreeController extends TreeResourceController, RootSensitiveController,
    ThreadDumpBaseController<ThreadDumpTreeController> {

	/**
	 * Returns the thread run controller for the specified thread.
	 * 
	 * @param dumpIndex the index of the thread dump to use
	 * @param threadDumpItem the thread item whose thread run controller is to be returned
	 * @return the thread run controller for the specified thread
	 * @throws IOException if data cannot be loaded
	 */
	public ThreadDumpTreeController getThreadRunController(int dumpIndex, ThreadDumpItem threadDumpItem)
	    throws IOException;

	/**
	 * Returns the thread dump controller for the specified dump.
	 * 
	 * @param dumpIndex the index of the thread dump to use
	 * @return the thread dump controller for the specified dump
	 * @throws IOException if data cannot be loaded
	 */
	public ThreadDumpTreeController getThreadDumpController(int dumpIndex) throws IOException;

	/**
	 * Returns the index of the thread dump to use.
	 * 
	 * @return the index of the thread dump to use
	 */
	public int retrieveDumpIndex();

	/**
	 * Returns a value indicating whether this controller is thread run-based.
	 * 
	 * @return true if this controller is thread run-based; otherwise false
	 */
	public boolean isThreadRunBased();
}
