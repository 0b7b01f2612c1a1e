/*
 * Profiling trace that reports sample time, sample count, an interpreted fraction as a double, and
 * its spec.
 */
package com.sap.jvm.profiling.controller.trace;

public interface PerformanceHotspotTrace extends ProfilingTrace {
	public long getSampleTime();
	
	public long getNrOfSamples();
	
	public double getInterpretedFraction();
    
    public PerformanceHotspotTraceSpec getSpecification();
}
