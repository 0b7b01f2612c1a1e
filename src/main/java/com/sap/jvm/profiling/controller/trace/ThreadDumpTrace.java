package com.sap.jvm.profiling.controller.trace;

/**
 * Interface representing a thread dump trace visible in the controller API.
 */
public interface ThreadDumpTrace extends ProfilingTrace {

	/**
	 * @return the number of thread dumps taken
	 */
	public abstract int getNumberThreadDumps();

	/**
	 * @return the quality
	 */
	public abstract int getQuality();

	/**
	 * @return the duration of the trace
	 */
	public abstract long getDuration();

	/**
	 * @return the trace specification
	 */
	@Override
	public abstract ThreadDumpTraceSpec getSpecification();

}
