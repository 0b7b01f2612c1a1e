package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.method.command.TimeBasedSamplingConfiguration;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.snapshot.Snapshot;

import java.util.List;

/**
 * A simple performance hotspot snapshot contains a statistic of all methods
 * found on a stack trace with their number of occurrences on top of the stack
 * and in total.
 */
public interface PerformanceHotspotSnapshot extends Snapshot {

  /**
   * @return the total number of samples taken so far
   */
  long getNrOfSamples();

  /**
   * @return the sampling time in nsec taken waiting between the samples and needed to get back the stacktraces
   */
  long getSampleTime();

  /**
   * @return the running time in nsec of all threads summed up
   */
  long getRunningTime();

  /**
   * @return the CPU time in nsec of all threads together summed up
   */
  long getCpuTime();

  /**
   * @return the sleeping time in nsec of all threads together summed up
   */
  long getSleepingTime();

  /**
   * @return the sampling configuration
   */
  TimeBasedSamplingConfiguration getConfig();

  /**
   * @return the number of invocations (entries) of methods with parameter annotations found
   */
  long getNrOfInvocations();

  /**
   * @return the parameter specifications that can be used to group method calls
   */
  List<MethodParameterSpec> getParameterSpecs();

  /**
   * @return the methods to be traced in order to collect data for the parameter
   *         sensitive hot spots
   */
  List<MethodParameterMethodToTraceEvent> getMethodsToTrace();

  /**
   * @return <code>true</code> iff the snapshot contains parameter settings
   */
  boolean hasParameterSettings();
}
