package com.sap.jvm.profiling.method.response;

import com.sap.jvm.profiling.core.Response;

import java.util.List;

/**
 * The response to enabling method parameter trace.
 */
public interface EnableMethodParameterTraceResponse extends Response {

	/**
	 * Returns the parameter specifications that were successfully enabled.
	 * 
	 * @return all parameter specifications that were successfully enabled
	 */
	public List<MethodParameterSpec> getParameterSpecs();
	
	/**
	 * Returns the error that occurred if the request returned successfully but no parameters were enabled
	 * or <code>null</code> when some parameters were enabled as requested.
	 * 
	 * @return the error that occurred. May be <code>null</code>.
	 */
	public MethodParameterTraceEnableError getError();

	/**
	 * Returns whether timestamps have been included in every parameter trace event.
	 * 
	 * @return whether timestamps have been included in every parameter trace event
	 */
	public boolean includeTimeStamp();

	/**
	 * Returns whether per-thread CPU time statistics have been included in every parameter trace event.
	 * 
	 * @return whether per-thread CPU time statistics have been included in every parameter trace event
	 */
	public boolean includeCpuTime();
	
	/**
	 * Returns whether stack traces have been included in every parameter trace event.
	 * 
	 * @return whether stack traces have been included in every parameter trace event
	 */
	public boolean includeStackTrace();
	
	/**
	 * Returns whether stack traces have been included in every exit regardless of whether actual parameters were traced,
	 * providing means to balance entry and exit events. Note that this option is only valid if {@link #includeStackTrace()}
	 * returns <code>true</code>.
	 * 
	 * @return whether stack traces have been included in every exit regardless of whether actual parameters were traced
	 */
	public boolean includeStackTraceInExitEvents();
	
}
