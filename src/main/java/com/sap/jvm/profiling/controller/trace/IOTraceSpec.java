/*
 * File I/O tracing specification with no settings of its own; it builds traces from itself and
 * supplies a display name.
 */
package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.impl.trace.IOTraceImpl;

/**
 * File I/O tracer specification.
 * 
 */
public final class IOTraceSpec extends ProfilingTraceSpec {

	/**
	 * Constructor.
	 */
	public IOTraceSpec() {
	}

	@Override
	public ProfilingTrace createTrace(final String name, final ProfilingSession session) {
		// Each call builds a new trace and passes this spec itself, not a copy.
		return new IOTraceImpl(name, this, session);
	}

	@Override
	public String getTraceName() {
		// Constant name, the same for every instance.
		return "File I/O Trace";
	}

}
