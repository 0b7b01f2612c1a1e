package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.impl.trace.PerformanceHotspotTraceImpl;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;

import java.util.List;

/**
 * A profiling trace specification requesting the collection of
 * performance hotspots.
 */
public final class PerformanceHotspotTraceSpec extends ProfilingTraceSpec {
	/**
	 * The maximum stack trace size.
	 */
	public static final int MAX_STACK_TRACE_SIZE = -1;
	/**
	 * True if sleeping threads shall be ignored by default.
	 */
	public static final boolean IGNORE_SLEEPING_THREADS = true;

	/**
	 * Starts as NO_FILTER, so isFilteringUser is false until a real filter string is set.
	 */
	private String userFilter = NO_FILTER;
	private boolean ignoreSleepingThreads = IGNORE_SLEEPING_THREADS;
	/**
	 * Stays null until setRequestedMethodParameters is called. The list is stored as given, not
	 * copied.
	 */
	private List<RequestedMethodParameter> parameters;

	/**
	 * Default value of the smoothing flag.
	 */
	public static final boolean SMOOTH = true;
	private boolean smooth = SMOOTH;
	
	/**
	 * Returns the current filter string.
	 * @return the filter string
	 */
	public String getUserFilter() {
		return userFilter;
	}

	/**
	 * Returns true if a filter is set.
	 * @return true if a filter is set
	 */
	public boolean isFilteringUser() {
		return isFiltering(userFilter);
	}

	/**
	 * Sets the filter string if it is a filtering string, otherwise
	 * resets the filter to {@link #NO_FILTER}.
	 * @param userFilter the userFilter to set
	 */
	public void setUserFilter(String userFilter) {
		// Empty, "*" and "**" are all stored as NO_FILTER. A null argument throws
		// NullPointerException from isFiltering.
		if (isFiltering(userFilter)) {
			this.userFilter = userFilter;
		} else {
			this.userFilter = NO_FILTER;
		}
	}

	/**
	 * Ignore sleeping threads.
	 */
	public void ignoreSleepingThreads() {
		this.ignoreSleepingThreads = true;
	}
	
	/**
	 * Report sleeping threads.
	 */
	public void reportSleepingThreads() {
		this.ignoreSleepingThreads = false;
	}

	/**
	 * @return true if sleeping threads are ignored
	 */
	public boolean isIgnoringSleepingThreads() {
		return ignoreSleepingThreads;
	}
	
	/**
	 * Set requested method parameters.
	 * @param parameters the parameters
	 */
	public void setRequestedMethodParameters(List<RequestedMethodParameter> parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * @return the requested method parameters
	 */
	public List<RequestedMethodParameter> getRequestedMethodParameters() {
		return parameters;
	}
	
	/**
	 * Checks if a string is a filter string. In particular, filter strings
	 * have length > 0 and are not equal to "**" or "*".
	 * @param name a string
	 * @return true if a filter string, false otherwise
	 */
	public static boolean isFiltering(String name) {
		// This hides the base class method of the same name and uses the same rule. A null name
		// throws NullPointerException.
		return name.length() > 0 && !NO_FILTER.equals(name) && !"*".equals(name);
	}

	/**
	 * @return the smooth
	 */
	public boolean getSmooth() {
		return smooth;
	}

	/**
	 * @param state the Boolean state to set
	 */
	public void setSmooth(boolean state) {
		smooth = state;
	}

	@Override
	public ProfilingTrace createTrace(String id, ProfilingSession session) {
		return new PerformanceHotspotTraceImpl(id, this, session);
	}
	
	@Override
	public String getTraceName() {
		return "Performance Hotspot Trace";
	}
}
