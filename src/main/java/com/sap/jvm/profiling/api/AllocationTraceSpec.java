package com.sap.jvm.profiling.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A software profiling trace containing allocation information of objects. 
 * This trace can include all allocations performed by the software within the duration
 * of the profiling run, or can include allocation information for all allocations throughout
 * the profiling run while those same allocations might be characteristics for only a subset
 * that actually occurred.
 * <p>
 * Such "adaptive" allocation information for larger numbers of allocating threads
 * can be considerably cheaper in time- and space-cost than fully detailed information.
 * Adaptive allocation information can be selected with {@link #setAdaptive(boolean)}.
 *
 */
public final class AllocationTraceSpec extends ProfilingTraceSpec {
  /**
   * Constant to define the default setting.
   */
  public static final boolean DEFAULT_ADAPTIVE = false;
  private boolean adaptive = DEFAULT_ADAPTIVE;
  /**
   * null until set. getMethodParameters() then returns null, not an empty list.
   */
  private List<MethodParameterSpec> parameters = null;

  /**
   * Creates a new, empty specification of the allocation trace.
   */
  public AllocationTraceSpec(){
    // Field initializers have already run, so the core receives this spec with its default
    // settings in place.
    theImpl = theProfilingCore.createAllocationTraceSpecImpl(this);
  }

  /**
   * Indicates whether this trace will report adaptive allocations.
   * 
   * @return {@code DEFAULT_ADAPTIVE} (false) by default, or the value set by {@link #setAdaptive(boolean)}.
   * 
   * @see #DEFAULT_ADAPTIVE
   */
  public boolean getAdaptive() {
	  return adaptive;
  }
  
  /**
   * Indicate whether allocations in an adaptive manner.
   * @param adptv indicates whether to trace allocations in an adaptive manner
   */
  public void setAdaptive(boolean adptv) {
	  adaptive = adptv;
  }
  
  /**
   * Returns the set of user-defined methods whose parameters should be recorded
   * and included in the trace report.
   * 
   * @return no method by default, or the set of user-defined method parameters as
   * set by {@link #setMethodParameters(List)}.
   * 
   * @see #setMethodParameters(List)
   */
  public List<MethodParameterSpec> getMethodParameters(){
    // Returns the stored list itself, so later changes by the caller also change what
    // getNeededCapabilities() reports.
    return parameters;
  }
  
  /**
   * Sets the list of user-defined methods whose parameters should be recorded
   * and included in the trace report.
   * @param methodsNparams
   *                      the user-defined methods and parameters to be recorded when any of the
   *                      methods are called and included in the trace report. Set to {@code null} 
   *                      or an empty list to disable trace method parameter recording.
   */
  public void setMethodParameters(List<MethodParameterSpec> methodsNparams){
    this.parameters = methodsNparams;
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.api.ProfilingTraceSpec#getNeededCapabilities()
   */
  @Override
  public ProfilingCapabilities[] getNeededCapabilities(){
    ArrayList<ProfilingCapabilities> capList = new ArrayList<ProfilingCapabilities>();
    // Each setting adds its own capability, and more than one may apply. With adaptive set and two
    // parameter specs the result is [AdaptiveAllocationTrace,
    // AllocationTraceWithMethodParameters].
    if (adaptive){
      capList.add(ProfilingCapabilities.AdaptiveAllocationTrace);
    }
    if ((parameters != null) && !parameters.isEmpty()){
      capList.add(ProfilingCapabilities.AllocationTraceWithMethodParameters);
      // Annotation filters count only when parameters are present. VmProfiling.isSupported reports
      // this capability as unsupported, so isSupported() is then false.
      if (hasAnnotationFilters()) {
        capList.add(ProfilingCapabilities.MethodParameterTraceWithThreadAnnotationFilter);
      }
    }
    // The plain capability is needed only when neither adaptive mode nor parameters apply. With
    // the defaults the result is [AllocationTrace].
    if ((adaptive == false) && ((parameters == null) || parameters.isEmpty())){
      capList.add(ProfilingCapabilities.AllocationTrace);
    }
    ProfilingCapabilities[] retValue = new ProfilingCapabilities[capList.size()];
    return capList.toArray(retValue);
  }
}
