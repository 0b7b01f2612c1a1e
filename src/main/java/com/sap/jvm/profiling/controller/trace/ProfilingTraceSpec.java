package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ThreadFilter;

/**
 * Abstract base class for all further trace specializations.
 */
public abstract class ProfilingTraceSpec {
	
	/**
	 * String representing no filtering
	 */
	public static final String NO_FILTER = "**";
	
	/**
	 * Checks if a string is a filter string. In particular, filter strings
	 * have length > 0 and are not equal to "**" or "*".
	 * @param name a string
	 * @return true if a filter string, false otherwise
	 */
	public static boolean isFiltering(String name) {
		// Empty, "*" and NO_FILTER all mean no filtering. A null name throws NullPointerException.
		return name.length() > 0 && !NO_FILTER.equals(name) && !"*".equals(name);
	}

	/**
	 * Each spec starts with its own ThreadFilter. setThreadFilter replaces it with the caller's
	 * object, which is then shared, not copied.
	 */
	protected ThreadFilter threadFilter = new ThreadFilter();

	/**
	 * Adds a filter for an annotation. If the value is not a filter string,
	 * the filters for this annotation are removed instead.
	 * @param annotationName the name of the annotation to filter
	 * @param value the value to search for
	 */
	public void filterAnnotation(String annotationName, String value) {
		// A non-filter value such as "*" removes every filter for this annotation. It does not add
		// a match-all entry.
		if (isFiltering(value)) {
			this.threadFilter.filterAnnotation(annotationName, value);
		} else {
			this.threadFilter.removeAnnotations(annotationName);
		}
	}

	/**
	 * Sets a thread filter specifying the subset of threads for which
	 * profiling shall be performed.
	 * @param threadFilter a thread filter
	 */
	public void setThreadFilter(ThreadFilter threadFilter) {
		this.threadFilter = threadFilter;
	}

	/**
	 * @return the thread filter set for the trace
	 */
	public ThreadFilter getThreadFilter() {
		return this.threadFilter;
	}
	
	/**
	 * Factory method to create the trace represented by this  specification.
	 * @param id the name of the trace
	 * @param session the parent profiling session
	 * @return the created profiling trace
	 */
	public abstract ProfilingTrace createTrace(String id, ProfilingSession session);
	
	/**
	 * Method to determine the trace name.
	 * @return the trace name
	 */
	public abstract String getTraceName();
	
}
