/*
 * Specifies a synchronization trace with no settings beyond the inherited thread filter;
 * createTrace builds a SynchronizationTraceImpl holding this spec, the given id and the session.
 */
package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.impl.trace.SynchronizationTraceImpl;

public final class SynchronizationTraceSpec extends ProfilingTraceSpec {
	/**
	 * Instantiates a new SynchronizationTraceSpec.
	 */
	public SynchronizationTraceSpec() {
	}

	@Override
	public ProfilingTrace createTrace(String id, ProfilingSession session) {
		return new SynchronizationTraceImpl(id, this, session);
	}

	@Override
	public String getTraceName() {
		// The same fixed name is returned for every instance.
		return "Synchronization Trace";
	}
}
