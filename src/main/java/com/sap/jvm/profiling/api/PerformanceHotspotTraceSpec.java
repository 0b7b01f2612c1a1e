package com.sap.jvm.profiling.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A software profiling trace containing performance information.
 * 
 */
public final class PerformanceHotspotTraceSpec extends ProfilingTraceSpec {
  
  /**
   * Constant to define the default setting.
   */
  public static final boolean DEFAULT_INCLUDE_SLEEPING_TIMES = false;
  
  /**
   * Constant to define the default setting
   */
  public static final boolean DEFAULT_SMOOTH_SAMPLING = true;
  
  private boolean includeSleepingTimes = DEFAULT_INCLUDE_SLEEPING_TIMES;
  private boolean smoothSampling = DEFAULT_SMOOTH_SAMPLING;
  /**
   * null until set. getMethodParameters() then returns null, not an empty list.
   */
  private List<MethodParameterSpec> parameters;


  /**
   * Create a new {@link PerformanceHotspotTraceSpec}.
   */
  public PerformanceHotspotTraceSpec(){
    // The core receives this spec with no parameters, sleeping times excluded and smooth sampling
    // on.
    theImpl = theProfilingCore.createPerformanceHotspotTraceSpecImpl(this);
  }

  /**
   * If set to {@code true}, the performance hotspot information will include the time spent 
   * in wait, join and sleep states in all threads where this traces was
   * started.
   * 
   * @return {@code DEFAULT_INCLUDE_SLEEPING_TIMES} (false) by default, or the value set by {@link #setIncludeSleepingTimes(boolean)}.
   * 
   * @see #DEFAULT_INCLUDE_SLEEPING_TIMES
   */
  public boolean getIncludeSleepingTimes(){
    return includeSleepingTimes;
  }
  
  /**
   * If set to {@code true}, the performance hotspot information will include the time spent 
   * in wait, join and sleep states in all threads where this traces was
   * started.<br>
   * The default is {@code false}.
   * @param includeSleepingTimes whether to include the time spent in wait, join and sleep states
   */
  public void setIncludeSleepingTimes(boolean includeSleepingTimes){
    // Only stored here. It does not change the capabilities needed.
    this.includeSleepingTimes = includeSleepingTimes;
  }
  
  /**
   * Determines whether the smooth sampling algorithm is applied.
   * 
   * @return {@code true} if the smooth sampling algorithm will be applied.
   * 
   * @see #DEFAULT_SMOOTH_SAMPLING
   * @see #setSmoothSampling(boolean)
   */
  public boolean isSmoothSampling(){
    return smoothSampling;
  }
  
  /**
   * When sampling a thread in an {@code Object#wait()}, {@code Thread#sleep()}, {@code Thread#join()}
   * or a busy waiting loop spin, there is always a chance of sampling delays caused by etc. 
   * priorities and rescheduling. As a consequence, such sample stack traces can indicate an incorrect/misleading source of the waiting.
   * <p>To prevent such false stack traces in the hotspot trace, a smooth sampling algorithm is used by default.
   * This increases the measured times for the waiting stack traces and distributes the same amount of delay
   * proportionally to differently sized stack trace entries.This makes sure that the method that
   * causes the longest wait appears on top. In the hotspot graph this delay appears
   * as time in methods that start the wait.
   * <br />
   * To disable the smooth sampling algorithm, use this method with {@code false}.
   * <br />
   * The default is {@code true}.
   * <br />
   *     
   * @param smoothSampling if set to {@code true} (default), the smooth sampling
   *                       algorithm is applied
   *            
   */
  public void setSmoothSampling(boolean smoothSampling){
    // Only stored here. It does not change the capabilities needed.
    this.smoothSampling = smoothSampling;
  }
  
  /**
   * Returns the set of user-defined methods whose parameters should be recorded
   * and included in the trace report.
   * 
   * @return The list of methods and parameters as set by {@link #setMethodParameters(List)} or {@code null} if none has been set.
   * 
   * @see #setMethodParameters(List)
   */
  public List<MethodParameterSpec> getMethodParameters(){
    return parameters;
  }
  
  /**
   * Set a list of user-defined methods whose parameters should be recorded
   * and included in the trace report.
   * @param methodsNparams
   *                      the user-defined methods and parameters to be recorded when any of the
   *                      methods are called and included in the trace report. Set to {@code null} or an empty list
   *                      to disable trace method parameter recording.
   */
  public void setMethodParameters(List<MethodParameterSpec> methodsNparams){
    // The list is stored by reference. Later changes by the caller also change what
    // getNeededCapabilities() reports.
    this.parameters = methodsNparams;
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.api.ProfilingTraceSpec#getNeededCapabilities()
   */
  @Override
  public ProfilingCapabilities[] getNeededCapabilities() {
    ArrayList<ProfilingCapabilities> capList = new ArrayList<ProfilingCapabilities>();
    // Unlike AllocationTraceSpec, the plain capability and the parameter capability exclude each
    // other. The two sampling flags never add a capability.
    if ((parameters != null) && !parameters.isEmpty()){
      capList.add(ProfilingCapabilities.PerformanceHotspotTraceWithMethodParameters);
      if (hasAnnotationFilters()) {
        // With two parameter specs and a filter the result is
        // [PerformanceHotspotTraceWithMethodParameters,
        // MethodParameterTraceWithThreadAnnotationFilter]. VmProfiling.isSupported rejects the
        // second, so isSupported() is false.
        capList.add(ProfilingCapabilities.MethodParameterTraceWithThreadAnnotationFilter);
      }
    } else {
      // With no parameters, whether null or empty, the result is [PerformanceHotspotTrace] and any
      // annotation filter is not considered.
      capList.add(ProfilingCapabilities.PerformanceHotspotTrace);
    }
    ProfilingCapabilities[] retValue = new ProfilingCapabilities[capList.size()];
    return capList.toArray(retValue);
  }

}
