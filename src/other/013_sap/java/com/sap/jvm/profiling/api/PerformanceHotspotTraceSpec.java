package com.sap.jvm.profiling.api;

import com.sap.jvm.profiling.core.command.Command;

import java.util.ArrayList;
import java.util.List;

/**
 * Specification for a performance hotspot trace.
 * @see ProfilingRun#enableTrace(ProfilingTraceSpec)
 */
public final class PerformanceHotspotTraceSpec extends ProfilingTraceSpec {

  /** 
   * Specifies the default value for the flag, which selects if all 
   * sleeping/waiting times have to be included or not.
   */
  public static final boolean DEFAULT_INCLUDE_SLEEPING_TIMES = false;

  /**
   * Specifies the default sampling mode.
   */
  public static final boolean DEFAULT_SMOOTH_SAMPLING = true;

  /**
   * Defaults exclude sleeping and waiting times and select smooth sampling.
   */
  private boolean includeSleepingTimes = DEFAULT_INCLUDE_SLEEPING_TIMES;
  private boolean smoothSampling = DEFAULT_SMOOTH_SAMPLING;
  private List<MethodParameterSpec> parameters;
    
  /**
   * Returns the selection, if all sleeping/waiting times has to be included or
   * not.
   * @return the decision, if all sleeping times has to be included
   */
  public boolean getIncludeSleepingTimes() {
    return includeSleepingTimes;
  }

  /**
   * Defines, if all sleeping times (threads are waiting on a lock or a monitor
   * or where put to sleep) has to be included in the performance hotspot
   * trace or not. The default for this flag is
   * {@value #DEFAULT_INCLUDE_SLEEPING_TIMES}.
   * @param includeSleepingTimes
   *        new value for this flag
   */
  public void setIncludeSleepingTimes(final boolean includeSleepingTimes) {
    this.includeSleepingTimes = includeSleepingTimes;
  }

  /**
   * Returns if a smooth or a snapshot sampling mode is selected
   * @return the decision, if smooth sampling mode is selected
   */
  public boolean isSmoothSampling() {
    return smoothSampling;
  }

  /**
   * Choose between a smooth sampling and snapshot sampling mode.
   * @param smoothSampling Use true to select the smooth sampling mode. Use false for
   * the snapshot sampling mode.
   */
  public void setSmoothSampling(final boolean smoothSampling) {
    this.smoothSampling = smoothSampling;
  }
  
  /**
   * Returns a list of {@link MethodParameterSpec}s which
   * are used to collect information.
   * @return the parameters
   */
  public List<MethodParameterSpec> getMethodParameters() {
    return parameters;
  }

  /**
   * Defines a list of {@link MethodParameterSpec}s which are used to collect
   * information.
   * @param parameters
   *        the parameters
   */
  public void setMethodParameters(final List<MethodParameterSpec> parameters) {
    this.parameters = parameters;
  }
  
  @Override
  public ProfilingCapabilities[] getNeededCapabilities() {
    final ArrayList<ProfilingCapabilities> capList = new ArrayList<>();
    // With parameters, the plain PerformanceHotspotTrace is not required. Annotation filters add a
    // capability only in this branch, so without parameters they need none.
    if ((parameters != null) && !parameters.isEmpty()) {
      capList.add(ProfilingCapabilities.PerformanceHotspotTraceWithMethodParameters);
      if ((annotationFilters != null) && !annotationFilters.isEmpty()) {
        capList.add(ProfilingCapabilities.MethodParameterTraceWithThreadAnnotationFilter);
      }
    } else {
      capList.add(ProfilingCapabilities.PerformanceHotspotTrace);
    }
    final ProfilingCapabilities[] retValue =
      new ProfilingCapabilities[capList.size()];
    return capList.toArray(retValue);
  }

  @Override
  Command getEnableCommand() {
    if ((parameters != null) && !parameters.isEmpty()) {
      // The second argument is the negation of includeSleepingTimes, so the default false passes
      // true.
      return methodCmdFactory.createEnableTimeBasedSamplingMptCommand(
              -1, !includeSleepingTimes, createThreadFilter(),
              smoothSampling, convertParameters(parameters), true, true, true, false);
    } else {
      return methodCmdFactory.createEnableTimeBasedSamplingCommand(
              -1, !includeSleepingTimes, createThreadFilter(),
              smoothSampling);
    }
  }
  
  @Override
  Command getDisableCommand() {
    // This must pick the same variant as getEnableCommand. ProfilingRun stores the disable command
    // at enable time, so later setMethodParameters calls do not change the command an active trace
    // gets.
    if ((parameters != null) && !parameters.isEmpty()) {
      return methodCmdFactory.createDisableTimeBasedSamplingMptCommand();
    } else {
      return methodCmdFactory.createDisableTimeBasedSamplingCommand();
    }
  }
}
