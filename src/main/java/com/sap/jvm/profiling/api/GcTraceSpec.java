package com.sap.jvm.profiling.api;

/**
 * A software profiling trace containing garbage collection information.
 * 
 */
public final class GcTraceSpec extends ProfilingTraceSpec {
	/**
	 * Constant to define the default setting.
	 */
	public static final boolean DEFAULT_EXACT = false;
	
	/**
	 * Whether extended GC information should be collected.
	 */
	private boolean exact = DEFAULT_EXACT;

	/**
	 * Creates a new, empty specification of the garbage collection trace.
	 */
	public GcTraceSpec(){
		// The core receives this spec with exact still at its default of false.
		theImpl = theProfilingCore.createGcTraceSpecImpl(this);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.api.ProfilingTraceSpec#getNeededCapabilities()
	 */
	@Override
	public ProfilingCapabilities[] getNeededCapabilities(){
		ProfilingCapabilities[] caps = new ProfilingCapabilities[1];
		// Always [GcTrace]. The exact setting does not change the capabilities needed.
		caps[0] = ProfilingCapabilities.GcTrace;
		return caps;
	}


	/**
	 * Indicate whether for every GC it is visible if it was started explicitly by 
	 * the System.gc() call or by the VM itself.
	 * @param exact if the value is {@code true}, it indicates that for every 
	 * 				GC it is visible if it was started explicitly by the 
	 * 				System.gc() call or by the VM itself.
	 */
	public void setExact(boolean exact) {
		// Only stored here. It takes effect only if the core reads isExact().
		this.exact = exact;
	}
	
	/**
	 * Returns if extended GC information should be collected. 
	 * 
	 * @return {@code true} if extended GC information should be collected.
	 */
	public boolean isExact(){
		return exact;
	}
}
