/*
 * Garbage collection tracing specification with no settings of its own; it builds traces from
 * itself and supplies a display name.
 */
package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.impl.trace.GcTraceImpl;

/**
 * Garbage collection tracer specification.
 * 
 */
public final class GcTraceSpec extends ProfilingTraceSpec {

	/**
	 * Constructor.
	 */
	public GcTraceSpec() {
	}

	@Override
	public ProfilingTrace createTrace(final String name, final ProfilingSession session) {
		// Each call builds a new trace and passes this spec itself, not a copy.
		return new GcTraceImpl(name, this, session);
	}

	@Override
	public String getTraceName() {
		// Constant name, the same for every instance.
		return "GC Trace";
	}

}
