package com.sap.jvm.profiling.api;

/**
 * An enumeration of the capabilities of the profiling api.
 * 
 */
public enum ProfilingCapabilities {
  /**
   * Provide a trace of allocation information.
   */
  AllocationTrace,
  /**
   * Provide an adaptive trace of allocation information.
   */
  AdaptiveAllocationTrace,
  /**
   * Provide an allocation trace that records method parameters.
   */
  AllocationTraceWithMethodParameters,
  /**
   * Provide a trace of general performance information. 
   */
  PerformanceHotspotTrace,
  /**
   * Provide a trace of general performance information that records method parameters.
   */
  PerformanceHotspotTraceWithMethodParameters,
  /**
   * Provide a trace of method parameters.
   */
  MethodParameterTrace,
  /**
   * Provide a trace of method parameters with support of {@link ThreadAnnotationKey}
   * start filters.
   */
  MethodParameterTraceWithThreadAnnotationFilter,
  /**
   * Provide a trace of monitor contention.
   */
  SynchronizationTrace,
  /**
   * Provide a trace of I/O operations.
   */
  IOTrace,
  /**
   * Provide a trace of network operations.
   */
  NetworkTrace,
  /**
   * Provide a dump of the heap.
   */
  DumpHeap,
  /**
   * Provide a dump of the class statistic.
   */
  DumpClassStatistic,
  /**
   * Provide a trace of thread dumps.
   */
  ThreadDumpTrace,
  /**
   * Provide a trace of method coverage information.
   */
  MethodCoverageTrace,
  /**
   * Provide a trace of method coverage information with support of {@link ThreadAnnotationKey}
   * start filters.
   */
  MethodCoverageTraceWithThreadAnnotationFilter,
  /**
   * Provide a trace of garbage collection information.
   */
  GcTrace;
}
