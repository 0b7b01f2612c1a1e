package com.sap.jvm.profiling.api;

import com.sap.jvm.profiling.core.command.Command;

import java.util.List;

/**
 * Specification for a method parameter trace.
 * 
 * @see ProfilingRun#enableTrace(ProfilingTraceSpec)
 */
public final class MethodParameterTraceSpec extends ProfilingTraceSpec {
  private List<MethodParameterSpec> parameters;

  /**
   * Constructs a <tt>MethodParameterTraceSpec</tt>.
   * @param parameters the parameters
   */
  public MethodParameterTraceSpec(final List<MethodParameterSpec> parameters) {
    // The list is stored by reference without a copy, so later changes by the caller are seen when
    // the enable command is built.
    this.parameters = parameters;
  }
  
  /**
   * Returns a list of {@link MethodParameterSpec}s which are used to collect
   * information.
   * @return the parameters
   */
  public List<MethodParameterSpec> getMethodParameters() {
    return parameters;
  }

  @Override
  public ProfilingCapabilities[] getNeededCapabilities() {
    final ProfilingCapabilities[] caps = new ProfilingCapabilities[1];
    // Exactly one capability. With annotation filters, the filtered variant replaces the plain
    // MethodParameterTrace.
    if ((annotationFilters != null) && !annotationFilters.isEmpty()) {
      caps[0] = ProfilingCapabilities.MethodParameterTraceWithThreadAnnotationFilter;
    } else {
      caps[0] = ProfilingCapabilities.MethodParameterTrace;
    }
    return caps;
  }

  @Override
  Command getEnableCommand() {
    return methodCmdFactory.createEnableMethodParameterTraceCommand(
            convertParameters(parameters), true, true, true, false);
  }

  @Override
  Command getDisableCommand() {
    return methodCmdFactory.createDisableMethodParameterTraceCommand();
  }
}
