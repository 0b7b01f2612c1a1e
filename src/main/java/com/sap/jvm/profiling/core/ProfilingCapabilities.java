/*
 * Feature query for a profiling source: each boolean method reports whether one optional trace
 * feature is available, such as class statistics, thread-state sampling or method parameter
 * traces. getSystemInfo returns the descriptive system data, so callers can check support before
 * requesting a feature.
 */
package com.sap.jvm.profiling.core;

import com.sap.jvm.profiling.core.event.SystemInfo;

public interface ProfilingCapabilities {

  boolean hasClassStatistic();
  
  boolean hasThreadStateSampling();
  
  boolean hasThreadFilterInTimeBasedSampling();
  
  boolean hasSleepingThreadSupportInTimeBasedSampling();
  
  boolean hasSafepointSupportInTimeBasedSampling();
  
  boolean hasAdaptiveAllocationTrace();
  
  boolean hasHeartBeatTrace();
  
  boolean hasSnapshotMarker();

  boolean hasMethodParameterTrace();

  boolean hasCreationTimeOfLoaders();
  
  boolean hasInterpreterInformationInTBS();
  
  boolean hasInterpreterInformationInMPT();
  
  boolean hasAdditionalMethodAttributes();
  
  boolean hasAdditionalClassAttributes();
  
  boolean hasAnnotationThreadFilter();
  
  SystemInfo getSystemInfo();
  
}
