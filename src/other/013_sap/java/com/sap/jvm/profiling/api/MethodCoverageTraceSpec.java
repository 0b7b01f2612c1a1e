package com.sap.jvm.profiling.api;

import com.sap.jvm.profiling.core.command.Command;

/**
 * Specification for a method coverage trace.
 * 
 * <p>
 * A method filter can be specified with the {@link MethodCoverageTraceSpec#setMethodFilter}
 * method.
 *
 * @see ProfilingRun#enableTrace(ProfilingTraceSpec)
 */
public final class MethodCoverageTraceSpec extends ProfilingTraceSpec {
  private static final String DEFAULT_FILTER = "*";
  private String filter = DEFAULT_FILTER;
  
  /**
   * Sets a new method filter. A null or blank filter resets it to the
   * default filter "*".
   * @param newFilter the new filter
   */
  public void setMethodFilter(final String newFilter) {
    // Whitespace-only input also resets to "*". A non-blank filter is kept untrimmed, so " a.b "
    // keeps its spaces.
    if (newFilter == null || newFilter.trim().length() == 0) {
      filter = DEFAULT_FILTER;
    } else {
      filter = newFilter;
    }
  }
  
  /**
   * @return the currently used method filter
   */
  public String getMethodFilter() {
    return filter;
  }
  
  @Override
  public ProfilingCapabilities[] getNeededCapabilities() {
    final ProfilingCapabilities[] caps = new ProfilingCapabilities[1];
    // Always exactly one capability. With annotation filters, the filtered variant replaces the
    // plain one.
    if ((annotationFilters != null) && !annotationFilters.isEmpty()) {
      caps[0] = ProfilingCapabilities.MethodCoverageTraceWithThreadAnnotationFilter;
    } else {
      caps[0] = ProfilingCapabilities.MethodCoverageTrace;
    }
    return caps;
  }

  @Override
  Command getEnableCommand() {
    return methodCmdFactory.createEnableMethodCoverageCommand(filter);
  }
  
  @Override
  Command getDisableCommand() {
    return methodCmdFactory.createDisableMethodCoverageCommand();
  }

}
