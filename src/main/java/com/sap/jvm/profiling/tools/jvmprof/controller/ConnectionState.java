/*
 * Holds whether profiling is started, which trace type is running, and its `isMpt` flag. Disabling
 * profiling clears all four fields, while stopping a trace clears only the trace fields and leaves
 * profiling started.
 */
package com.sap.jvm.profiling.tools.jvmprof.controller;

import com.sap.jvm.profiling.core.ProfilingTraceType;

public final class ConnectionState {
	private boolean isProfilingStarted = false;
	private boolean isTraceStarted = false;
	private ProfilingTraceType startedTraceType = null;
	private boolean isMpt = false;

	public ConnectionState() {
	}
	
	public boolean isProfilingStarted() {
		return isProfilingStarted;
	}

	public boolean isTraceStarted() {
		return isTraceStarted;
	}
	
	public ProfilingTraceType getStartedTraceType() {
		return startedTraceType;
	}

	public void profilingStarted() {
		isProfilingStarted = true;
	}
	
	public void profilingDisabled() {
		isProfilingStarted = false;
		startedTraceType = null;
		isTraceStarted = false;
		isMpt = false;
	}

	/**
	 * Marks a trace as running without checking that profiling was started.
	 */
	public void traceStarted(ProfilingTraceType type, boolean mpt) {
		this.startedTraceType = type;
		isTraceStarted = true;
		this.isMpt = mpt;
	}
	
	public void traceStopped() {
		startedTraceType = null;
		isTraceStarted = false;
		isMpt = false;
	}

	public boolean isMptEnabled() {
		return isMpt;
	}
}
