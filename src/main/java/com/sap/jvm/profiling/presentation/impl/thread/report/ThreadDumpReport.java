package com.sap.jvm.profiling.presentation.impl.thread.report;

import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Renders the hints of one kind found in a series of thread dumps.
 */
public interface ThreadDumpReport {

	/**
	 * Returns the node that describes the hint.
	 */
	RendererNode generateHint(ThreadDumpHint hint);

	/**
	 * Returns the information that groups the hint with hints of its kind in the report overview.
	 */
	ThreadDumpReportHintInfo getHintInfo(ThreadDumpHint hint);
}
