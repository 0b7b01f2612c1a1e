/*
 * Declares what a thread dump report supplies: method link registration, a link handler and a
 * thread dump comparison result, plus three fixed link-type key strings.
 */
package com.sap.jvm.profiling.presentation.typed.thread;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.snapshot.thread.compare.ThreadDumpCompareResult;
import com.sap.jvm.profiling.viewer.report.ReportLinkHandler;

public interface ThreadDumpReportProvider {
	
	/**
	 * Interface fields are implicitly final, so these keys are compile-time constants copied into
	 * callers, which must be recompiled if one changes.
	 */
	public static String METHOD_LOCATION_LINK_KEY   = "method-source-lookup";
	public static String THREAD_RUN_LOCATION_LINK_KEY = "thread-run-lookup";
	public static String THREAD_DUMP_LOCATION_LINK_KEY = "thread-dump-lookup";
	
	public void addMethodLink(MethodObject method);
	
	public ReportLinkHandler getLinkHandler();
	
	public ThreadDumpCompareResult getCompareResult();
}
