package com.sap.jvm.profiling.controller.model.thread;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;

import java.io.IOException;

/**
 * Core interface for all thread dump snapshot controllers.
 * 
 */
public interface ThreadDumpSnapshotController extends SnapshotController<ThreadDumpSnapshot, TypedModel> {

	/**
	 * Returns the thread dump tree controller.
	 * 
	 * @param dumpIndex the index of the dump to use
	 * @return the thread dump tree controller
	 * @throws IOException if data cannot be loaded
	 */
	public ThreadDumpTreeController getThreadDumpTreeController(int dumpIndex) throws IOException;

	/**
	 * Returns the names of the thread dump tree controllers.
	 * 
	 * @return the names of the thread dump tree controllers
	 */
	public ResourceName[] getThreadDumpTreeControllerNames();

	/**
	 * Returns the thread dump report controller.
	 * 
	 * @return the thread dump report controller
	 * @throws IOException if data cannot be loaded
	 */
	public ThreadDumpReportController getThreadDumpReportController() throws IOException;

	/**
	 * Returns the name of the thread run tree controller.
	 * 
	 * @param dumpIndex the dump index
	 * @param threadName the thread name
	 * @return the name of the thread run tree controller
	 */
	public ResourceName getThreadRunTreeControllerName(int dumpIndex, UTF8String threadName);
}
