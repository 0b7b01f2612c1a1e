package com.sap.jvm.profiling.controller.trace;

/**
 * Interface for trace listeners to get notified when trace status
 * changes happen.
 */
public interface TraceListener {
	/**
	 * Notification that the trace got enabled.
	 * @param trace the profiling trace that got enabled
	 * @param time the time stamp
	 */
	public void traceEnabled(ProfilingTrace trace, long time);
	/**
	 * Notification that the trace got disabled.
	 * @param trace the profiling trace that got disabled
	 * @param time the time stamp
	 */
	public void traceDisabled(ProfilingTrace trace, long time);
}
