package com.sap.jvm.profiling.api;

import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Specification for an allocation trace.
 * @see ProfilingRun#enableTrace(ProfilingTraceSpec)
 */
public final class AllocationTraceSpec extends ProfilingTraceSpec {
  /**
   * Specifies the default adaptive flag, selects whether a traditional
   * allocation trace or an adaptive allocation trace should be performed.
   */
  public static final boolean DEFAULT_ADAPTIVE = false;

  /**
   * Both flags default to off, so a fresh spec needs only the plain AllocationTrace capability.
   */
  private boolean adaptive = DEFAULT_ADAPTIVE;
  /**
   * Null and empty are treated alike everywhere below, and both mean no method parameters.
   */
  private List<MethodParameterSpec> parameters = null;
  
  /**
   * Returns whether an adaptive allocation trace or a traditional allocation
   * trace should be performed.
   * @return the adaptive flag
   */
  public boolean getAdaptive() {
    return adaptive;
  }

  /**
   * Defines whether an adaptive allocation trace or a traditional allocation
   * trace should be performed.
   * @param adaptive
   *        the adaptive flag
   */
  public void setAdaptive(final boolean adaptive) {
    this.adaptive = adaptive;
  }
  
  /**
   * Returns the list of selected {@link 
   * MethodParameterSpec MethodParameterSpecs} that are used to gather method
   * signature and parameter information. They are included in the 
   * allocation trace if provided.
   * @return the parameters
   */
  public List<MethodParameterSpec> getMethodParameters() {
    return parameters;
  }

  /**
   * Defines a list of {@link MethodParameterSpec MethodParameterSpecs} that are 
   * used to gather method signature and parameter information. They are included 
   * in the allocation trace if provided.
   * @param parameters
   *        the parameters
   */
  public void setMethodParameters(final List<MethodParameterSpec> parameters) {
    this.parameters = parameters;
  }
  
  @Override
  public ProfilingCapabilities[] getNeededCapabilities() {
    final ArrayList<ProfilingCapabilities> capList = new ArrayList<>();
    // Capabilities accumulate. For example, adaptive mode with two parameters and annotation
    // filters yields AdaptiveAllocationTrace, AllocationTraceWithMethodParameters and
    // MethodParameterTraceWithThreadAnnotationFilter.
    if (adaptive) {
      capList.add(ProfilingCapabilities.AdaptiveAllocationTrace);
    }
    if ((parameters != null) && !parameters.isEmpty()) {
      capList.add(ProfilingCapabilities.AllocationTraceWithMethodParameters);
      // Annotation filters add a capability only when parameters are present.
      if ((annotationFilters != null) && !annotationFilters.isEmpty()) {
        capList.add(ProfilingCapabilities.MethodParameterTraceWithThreadAnnotationFilter);
      }
    }
    // The plain capability is needed only when neither adaptive mode nor parameters apply,
    // matching the final branch of getEnableCommand.
    if (!adaptive && ((parameters == null) || parameters.isEmpty())) {
      capList.add(ProfilingCapabilities.AllocationTrace);
    }
    final ProfilingCapabilities[] retValue = new ProfilingCapabilities[capList.size()]; 
    return capList.toArray(retValue);
  }
  
  @Override
  Command getEnableCommand() {
    final AllocationTraceConfiguration config =
      new AllocationTraceConfiguration(AllocationTraceType.NO_OBJECT_IDS);
    config.setAllocatedObjectThreadFilter(createThreadFilter());
    if (adaptive) {
      if ((parameters != null) && !parameters.isEmpty()) {
        return memCmdFactory.createEnableAdaptiveAllocationMptTraceCommand(
          config, convertParameters(parameters), true, true, true, false);
      } else {
        return memCmdFactory.createEnableAdaptiveAllocationTraceCommand(config);
      }
    }
    if ((parameters != null) && !parameters.isEmpty()) {
      return memCmdFactory.createEnableAllocationMptTraceCommand(
        config, convertParameters(parameters), true, true, true, false);
    }
    return memCmdFactory.createEnableAllocationTraceCommand(config);
  }

  @Override
  Command getDisableCommand() {
    // Chosen by parameters alone, so adaptive and traditional traces share the same disable
    // command.
    if ((parameters != null) && !parameters.isEmpty()) {
      return memCmdFactory.createDisableAllocationMptTraceCommand();
    }
    return memCmdFactory.createDisableAllocationTraceCommand();
  }
}
