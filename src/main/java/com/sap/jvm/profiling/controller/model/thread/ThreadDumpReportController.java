package com.sap.jvm.profiling.controller.model.thread;

import com.sap.jvm.profiling.controller.ReportResourceController;
import com.sap.jvm.profiling.snapshot.thread.compare.ThreadDumpCompareResult;

/**
 * Core interface for all thread dump compare report controllers.
 * 
 */
public interface ThreadDumpReportController extends ReportResourceController, ThreadDumpController {

	/**
	 * Returns the compare result.
	 * 
	 * @return the compare result
	 */
	public ThreadDumpCompareResult getCompareResult();
}
