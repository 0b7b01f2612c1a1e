/*
 * Profiling trace that reports dump count and quality as ints, a long duration, and its spec.
 */
package com.sap.jvm.profiling.controller.trace;

public interface ThreadDumpTrace extends ProfilingTrace {
	int getNumberThreadDumps();
	int getQuality();
	long getDuration();
	ThreadDumpTraceSpec getSpecification();
}
