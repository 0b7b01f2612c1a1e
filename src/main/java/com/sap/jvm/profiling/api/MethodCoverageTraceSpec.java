package com.sap.jvm.profiling.api;

/**
 *A software profiling trace containing method coverage information.
 *
 *<strong>Note:</strong> Using this profiling trace might considerably affect 
 *program performance and increase run times.
 *
 */
public final class MethodCoverageTraceSpec extends ProfilingTraceSpec {
	/**
	 * Constant to define the default setting.
	 */
	private static final String DEFAULT_FILTER = "*";
	
	/**
	 * Never null. The setter replaces null or blank input with "*".
	 */
	private String filter = DEFAULT_FILTER;

	/**
	 * Creates a new and empty specification of the method coverage trace.
	 */
	public MethodCoverageTraceSpec(){
		theImpl = theProfilingCore.createMethodCoverageTraceSpecImpl(this);
	}

	/**
	 * Sets the filter to select which methods should be traced.
	 * @param newFilter the filter to use. If it's null or a blank string,
	 * 					the default filter ("*") is used.
	 */
	public void setMethodFilter(String newFilter){
		// The trim makes whitespace-only input such as "  " count as blank. Other values are
		// stored untrimmed, so " a.* " keeps its spaces.
		if ((newFilter == null) || (newFilter.trim().length() == 0)){
			filter = DEFAULT_FILTER;
		} else {
			filter = newFilter;
		}
		
		
	}
	
	/**
	 * Returns the filter to select which methods should be traced.
	 * 
	 * @return {@code DEFAULT_FILTER} ("*") by default, or the value set by {@link #setMethodFilter(String)}
	 * 
	 * @see #DEFAULT_FILTER
	 */
	public String getMethodFilter(){
		return filter;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.api.ProfilingTraceSpec#getNeededCapabilities()
	 */
	@Override
	public ProfilingCapabilities[] getNeededCapabilities(){
		ProfilingCapabilities[] caps = new ProfilingCapabilities[1];
		
		// Exactly one capability. Once any annotation filter is set it is the filter variant,
		// which VmProfiling.isSupported reports as unsupported.
		if (hasAnnotationFilters()) {
			caps[0] = ProfilingCapabilities.MethodCoverageTraceWithThreadAnnotationFilter;
		} else {
			caps[0] = ProfilingCapabilities.MethodCoverageTrace;
		}

		return caps;
	}
}
