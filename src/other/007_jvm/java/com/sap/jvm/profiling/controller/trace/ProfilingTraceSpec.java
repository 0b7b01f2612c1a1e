/*
 * Base class for trace specifications, holding the ThreadFilter shared by every subclass and
 * translating annotation filter values into additions or removals on it.
 */
package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.core.ThreadFilter;

public abstract class ProfilingTraceSpec {
    
    public static final String NO_FILTER = "**";
    
	protected ThreadFilter threadFilter = new ThreadFilter();

	/**
	 * A pattern filters unless it is empty, "*" or NO_FILTER; null throws a NullPointerException.
	 */
	public static boolean isFiltering(String pattern) {
        
        return pattern.length() > 0 && !NO_FILTER.equals(pattern) && !"*".equals(pattern);
    }
	
	public void filterAnnotation(String key, String value) {
		
		// A non-filtering value clears the key instead of storing a match-all filter, so
		// filterAnnotation("user", "*") removes any user annotation filter.
		if(isFiltering(value)) {
			threadFilter.filterAnnotation(key, value);
		} else {
			threadFilter.removeAnnotations(key);
		}
	}
	
	public void setThreadFilter(ThreadFilter threadFilter) {
		this.threadFilter = threadFilter;
	}
	
	public ThreadFilter getThreadFilter() {
		return threadFilter;
	}
}
