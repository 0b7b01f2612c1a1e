package com.sap.jvm.profiling.viewer.report;

import com.sap.jvm.profiling.ProfilingSession;

/**
 * Handles a link of a report that opens no resource, e.g. a jump to a method's source.
 */
public interface ReportLinkHandler {

	/**
	 * Shows what a link points to in the user interface.
	 */
	public interface LinkVisualizer {

		/**
		 * @return true if the source of the selected object could be shown
		 */
		boolean showSource(Object rawTypeSelection, ProfilingSession requestedSession);
	}

	/**
	 * @return true if the link was handled
	 */
	boolean handleLink(LinkVisualizer visualizer, String location, String options);
}
