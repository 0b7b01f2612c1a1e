package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;

import java.util.List;

/**
 * Core interface for all method parameter tracers.
 * 
 */
public interface MethodParameterTrace extends ProfilingTrace {

	/**
	 * Narrows the return type so the requested parameters and include flags are reachable without
	 * a cast. Apply errors and near misses come back as separate lists.
	 */
	@Override
	public MethodParameterTraceSpec getSpecification();

	/**
	 * Returns the number of invocations.
	 * 
	 * @return the number of invocations
	 */
	public long getNrOfInvocations();

	/**
	 * Returns the apply errors.
	 * 
	 * @return the apply errors
	 */
	public List<MethodParameterApplyErrorEvent> getApplyErrors();

	/**
	 * Returns the near misses.
	 * 
	 * @return the near misses
	 */
	public List<MethodParameterNearMissEvent> getNearMisses();
}
