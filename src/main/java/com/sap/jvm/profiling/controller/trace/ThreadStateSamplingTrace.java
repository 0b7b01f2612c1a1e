package com.sap.jvm.profiling.controller.trace;

/**
 * Interface representing a thread state sampling trace visible in the controller API.
 */
public interface ThreadStateSamplingTrace extends ProfilingTrace {

	/**
	 * @return the sample time
	 */
	public abstract long getSampleTime();

	/**
	 * @return the number of samples
	 */
	public abstract long getNrOfSamples();

}
