package com.sap.jvm.profiling.api;

import com.sap.jvm.profiling.core.command.Command;

/**
 * Specification for a garbage collector trace.
 * @see ProfilingRun#enableTrace(ProfilingTraceSpec)
 */
public final class GcTraceSpec extends ProfilingTraceSpec {

  /** 
   * Specifies the default exact flag, which selects whether the garbage
   * collector trace will log exact GC times or not.
   */
  public static final boolean DEFAULT_EXACT = false;
  
  private boolean exact = DEFAULT_EXACT;
  
  @Override
  public ProfilingCapabilities[] getNeededCapabilities() {
    // One capability is needed regardless of the exact flag.
    return new ProfilingCapabilities[] { ProfilingCapabilities.GcTrace };
  }
  
  /**
   * Configures whether the garbage collector trace will log exact GC times.
   * @param exact
   *        true, to provide exact garbage collector statistics; false,
   *        otherwise
   */
  public void setExact(final boolean exact) {
    this.exact = exact;
  }
  
  /**
   * Returns whether the garbage collector trace will log exact GC times.
   * @return true, if this trace provides exact garbage collector statistics;
   *         false, otherwise
   */
  public boolean isExact() {
    return exact;
  }

  @Override
  Command getEnableCommand() {
    // The exact flag is read here, so it must be set before the trace is enabled. The disable
    // command carries no flag.
    return memCmdFactory.createEnableGcStatisticCommand(exact);
  }

  @Override
  Command getDisableCommand() {
    return memCmdFactory.createDisableGcStatisticCommand();
  }
}
