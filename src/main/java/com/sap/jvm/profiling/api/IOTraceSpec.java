package com.sap.jvm.profiling.api;

/**
 * A software profiling trace containing I/O information
 */
public final class IOTraceSpec extends ProfilingTraceSpec {

  /**
   * Create a new I/O Trace Spec
   */
  public IOTraceSpec(){
    // The spec has no settings, so the core only needs the reference.
    theImpl = theProfilingCore.createIOTraceSpecImpl(this);
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.api.ProfilingTraceSpec#getNeededCapabilities()
   */
  @Override
  public ProfilingCapabilities[] getNeededCapabilities(){
    // With nothing to configure, IOTrace is the only capability ever needed.
    return new ProfilingCapabilities[] {ProfilingCapabilities.IOTrace};
  }
}
