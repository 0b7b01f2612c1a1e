/*
 * Lists the capabilities that profiling specs report from getNeededCapabilities, where each spec
 * returns the entries matching its settings.
 */
package com.sap.jvm.profiling.api;

public enum ProfilingCapabilities {
    AllocationTrace,
    AdaptiveAllocationTrace,
    AllocationTraceWithMethodParameters,
    PerformanceHotspotTrace,
    PerformanceHotspotTraceWithMethodParameters,
    MethodParameterTrace,
    MethodParameterTraceWithThreadAnnotationFilter,
    SynchronizationTrace,
    IOTrace,
    NetworkTrace,
    DumpHeap,
    DumpClassStatistic,
    DumpThreads,
    MethodCoverageTrace,
    MethodCoverageTraceWithThreadAnnotationFilter,
    GcTrace,
}
