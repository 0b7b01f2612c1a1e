package com.sap.jvm.profiling.controller.trace;

/**
 * Core interface for all performance hotspot tracers.
 * 
 */
public interface PerformanceHotspotTrace extends ProfilingTrace {

	/**
	 * Narrows the return type to PerformanceHotspotTraceSpec so callers need no cast.
	 */
	@Override
	public PerformanceHotspotTraceSpec getSpecification();

	/**
	 * Returns the sample time.
	 * 
	 * @return the sample time
	 */
	public long getSampleTime();

	/**
	 * Returns the number of samples.
	 * 
	 * @return the number of samples
	 */
	public long getNrOfSamples();

	/**
	 * Returns the fraction of interpreted calls.
	 * 
	 * @return the fraction of interpreted calls
	 */
	public double getInterpretedFraction();
}
