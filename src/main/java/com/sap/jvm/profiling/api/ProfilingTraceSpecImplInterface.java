package com.sap.jvm.profiling.api;

import com.sap.jvm.monitor.vm.ThreadAnnotationKey;

/**
 * All profiling trace specifications must have a follower in the profiling core, implementing the {@link ProfilingTraceSpecImplInterface}.
 *
 */
public interface ProfilingTraceSpecImplInterface {
  /**
   * The spec forwards its three annotation-filter methods to this peer unchanged.
   */
  public String getAnnotationFilter(ThreadAnnotationKey annotationKey);
  public void setAnnotationFilter(ThreadAnnotationKey annotationKey, String filterValue);
  public boolean hasAnnotationFilters();
}
