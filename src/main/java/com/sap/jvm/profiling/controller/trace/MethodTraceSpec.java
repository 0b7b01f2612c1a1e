/*
 * Method tracing specification with no settings of its own; it builds traces from itself and
 * supplies a display name.
 */
package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.impl.trace.MethodTraceImpl;

/**
 * Method tracer specification.
 * 
 */
public final class MethodTraceSpec extends ProfilingTraceSpec {

	/**
	 * Constructor.
	 */
	public MethodTraceSpec() {
	}

	@Override
	public ProfilingTrace createTrace(final String name, final ProfilingSession session) {
		// Each call builds a new trace and passes this spec itself, not a copy.
		return new MethodTraceImpl(name, this, session);
	}

	@Override
	public String getTraceName() {
		// Constant name, the same for every instance.
		return "Method Trace";
	}

}
