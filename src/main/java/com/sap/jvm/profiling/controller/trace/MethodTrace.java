package com.sap.jvm.profiling.controller.trace;

/**
 * Core interface for all method tracers.
 * 
 */
public interface MethodTrace extends ProfilingTrace {

	/**
	 * Returns the number of invocations.
	 * 
	 * @return the number of invocations
	 */
	public long getNrOfInvocations();

	/**
	 * Narrows the return type to MethodTraceSpec so callers need no cast.
	 */
	@Override
	public MethodTraceSpec getSpecification();

}
