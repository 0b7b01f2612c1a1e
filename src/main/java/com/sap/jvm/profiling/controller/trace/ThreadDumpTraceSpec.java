package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.impl.trace.ThreadDumpTraceImpl;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;

/**
 * A profiling trace specification requesting the collection of
 * thread dumps.
 */
public final class ThreadDumpTraceSpec extends ProfilingTraceSpec {

	/**
	 * Assigned only in the constructor and never replaced. It is null if the caller passes null,
	 * since nothing checks it.
	 */
	private ThreadDumpConfiguration configuration;

	/**
	 * Instantiates a new ThreadDumpTraceSpec.
	 * @param config the thread dump configuration
	 */
	public ThreadDumpTraceSpec(ThreadDumpConfiguration config) {
		this.configuration = config;
	}

	@Override
	public ProfilingTrace createTrace(String id, ProfilingSession session) {
		// The trace gets this spec and, through it, the configuration.
		return new ThreadDumpTraceImpl(id, this, session);
	}

	@Override
	public String getTraceName() {
		return "Thread Dump Trace";
	}

	/**
	 * @return the configuration
	 */
	public ThreadDumpConfiguration getConfiguration() {
		return this.configuration;
	}
}
