package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.impl.trace.AllocationTraceImpl;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;

import java.util.List;

/**
 * Allocation tracer specification.
 * 
 */
public final class AllocationTraceSpec extends ProfilingTraceSpec {

	/**
	 * Defaults: line numbers are on, and adaptive mode, IDs and JRuby support are off until set.
	 */
	private boolean includeLineNrs = true;
	private boolean isAdaptive = false;
	private boolean includeIds = false;
	private boolean supportsJRuby = false;
	/**
	 * Stays null until setRequestedMethodParameters is called, so the getter can return null.
	 */
	private List<RequestedMethodParameter> parameters;

	/**
	 * Never null. The setter maps null to the empty string.
	 */
	private String classFilter = "";

	/**
	 * Constructor.
	 */
	public AllocationTraceSpec() {
	}

	/**
	 * Sets whether this trace is adaptive.
	 * 
	 * @param isAdaptive
	 *            whether this trace is adaptive
	 */
	public void setIsAdaptive(final boolean isAdaptive) {
		this.isAdaptive = isAdaptive;
	}

	/**
	 * Returns whether this trace is adaptive.
	 * 
	 * @return whether this trace is adaptive
	 */
	public boolean isAdaptive() {
		return isAdaptive;
	}

	/**
	 * Sets whether line numbers are included.
	 * 
	 * @param includeLineNrs
	 *            whether line numbers are included
	 */
	public void setIncludeLineNrs(final boolean includeLineNrs) {
		this.includeLineNrs = includeLineNrs;
	}

	/**
	 * Returns whether line numbers are included.
	 * 
	 * @return whether line numbers are included
	 */
	public boolean isIncludingLineNrs() {
		return includeLineNrs;
	}

	/**
	 * Sets the parameters to include.
	 * 
	 * @param parameters
	 *            the parameters to include
	 */
	public void setRequestedMethodParameters(final List<RequestedMethodParameter> parameters) {
		// Stores the caller's list reference, so later changes to that list show up here.
		this.parameters = parameters;
	}

	/**
	 * Gets the parameters to include.
	 * 
	 * @return the parameters to include
	 */
	public List<RequestedMethodParameter> getRequestedMethodParameters() {
		return parameters;
	}

	/**
	 * Returns the class filter.
	 * 
	 * @return the class filter
	 */
	public String getClassFilter() {
		return classFilter;
	}

	/**
	 * Sets the class filter.
	 * 
	 * @param newClassFilter
	 *            the class filter
	 */
	public void setClassFilter(final String newClassFilter) {
		// Null becomes the empty string, so getClassFilter never returns null.
		classFilter = newClassFilter == null ? "" : newClassFilter;
	}

	/**
	 * Returns whether IDs are included.
	 * 
	 * @return whether IDs are included
	 */
	public boolean isIncludingIds() {
		return includeIds;
	}

	/**
	 * Sets whether IDs are included.
	 * 
	 * @param newIncludeIds
	 *            whether IDs are included
	 */
	public void setIncludeIds(
	    final boolean newIncludeIds) {
		includeIds = newIncludeIds;
	}

	/**
	 * Returns whether JRuby support is active.
	 * 
	 * @return whether JRuby support is active
	 */
	public boolean supportsJRuby() {
		return supportsJRuby;
	}

	/**
	 * Sets whether JRuby support is active.
	 * 
	 * @param newSupportsJRuby
	 *            whether JRuby support is active
	 */
	public void setSupportsJRuby(
	    final boolean newSupportsJRuby) {
		supportsJRuby = newSupportsJRuby;
	}

	@Override
	public ProfilingTrace createTrace(final String name, final ProfilingSession session) {
		// Each call creates a new trace that refers to this specification and the given session.
		return new AllocationTraceImpl(name, this, session);
	}

	@Override
	public String getTraceName() {
		// Fixed display name for this trace kind.
		return "Allocation Trace";
	}

}
