/*
 * Declares a snapshot controller for thread dump snapshots that hands out tree controllers by
 * integer id, a single report controller, and resource names for its trees and for a thread run
 * node.
 */
package com.sap.jvm.profiling.controller.model.thread;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;

import java.io.IOException;

public interface ThreadDumpSnapshotController extends SnapshotController<ThreadDumpSnapshot> {
	/**
	 * Fetching a tree controller can fail with IOException, and so can fetching the report
	 * controller.
	 */
	ThreadDumpTreeController getThreadDumpTreeController(int id) throws IOException;
	ResourceName[] getThreadDumpTreeControllerNames();
	   
	ThreadDumpReportController getThreadDumpReportController() throws IOException;
	
	ResourceName getThreadRunTreeControllerName(int nodeId, UTF8String nodeName);
}
