/*
 * Profiling trace that adds sample time and sample count and narrows getSpecification to the
 * hotspot specification type.
 */
package com.sap.jvm.profiling.controller.trace;

public interface PerformanceHotspotTrace extends ProfilingTrace {

    long getSampleTime();
    long getNrOfSamples();

    PerformanceHotspotTraceSpec getSpecification();
}
