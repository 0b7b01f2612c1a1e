/*
 * Network I/O tracing specification holding a single host resolution flag; it builds traces from
 * itself and supplies a display name.
 */
package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.impl.trace.NetworkTraceImpl;

/**
 * Network I/O tracer specification.
 * 
 */
public final class NetworkTraceSpec extends ProfilingTraceSpec {

	/**
	 * Starts as true, so a spec from the no-argument constructor reports true until
	 * setResolveAllHosts(false) is called.
	 */
	private boolean resolveAllHosts = true;

	/**
	 * Constructor.
	 */
	public NetworkTraceSpec() {
	}

	public boolean isResolveAllHosts() {
		return resolveAllHosts;
	}

	public void setResolveAllHosts(final boolean resolveAllHosts) {
		this.resolveAllHosts = resolveAllHosts;
	}

	@Override
	public ProfilingTrace createTrace(final String name, final ProfilingSession session) {
		// Each call builds a new trace and passes this spec itself, not a copy.
		return new NetworkTraceImpl(name, this, session);
	}

	@Override
	public String getTraceName() {
		// Constant name, the same for every instance.
		return "Network I/O Trace";
	}

}
