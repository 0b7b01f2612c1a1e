package com.sap.jvm.profiling.api;

/**
 * A software profiling trace containing information about monitor contention and activities between threads.
 * 
 */
public final class SynchronizationTraceSpec extends ProfilingTraceSpec {
	
	/**
	 * Creates a new SynchronizationTrace
	 */
	public SynchronizationTraceSpec() {
		// The spec has no settings, so the core only needs the reference.
		theImpl = theProfilingCore.createSynchronizationTraceSpecImpl(this);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.api.ProfilingTraceSpec#getNeededCapabilities()
	 */
	@Override
	public ProfilingCapabilities[] getNeededCapabilities() {
		// With nothing to configure, SynchronizationTrace is the only capability ever needed.
		return new ProfilingCapabilities[]{ProfilingCapabilities.SynchronizationTrace};
	}

}
