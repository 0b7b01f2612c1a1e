/*
 * Profiling trace that reports an invocation count, lists of apply-error and near-miss events, and
 * its parameter trace spec.
 */
package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;

import java.util.List;

public interface MethodParameterTrace extends ProfilingTrace {
	public MethodParameterTraceSpec getSpecification();

	public long getNrOfInvocations();

	public List<MethodParameterApplyErrorEvent> getApplyErrors();

	public List<MethodParameterNearMissEvent> getNearMisses();
}
