package com.sap.jvm.profiling.api;

import java.util.ArrayList;

/**
 * A dump operation producing a class statistic and storing the information in a profiler recording.
 *
 */
public final class DumpClassStatisticOperationSpec extends ProfilingOperationSpec {
	/**
	 * Constant to define the default setting.
	 */
	public static final boolean DEFAULT_FORCE_GC = true;
	
	/**
	 * Constant to define the default setting.
	 */
	public static final String DEFAULT_NAME = "ClassStatisticDump";
	
	/**
	 * By default a GC is forced and the name is "ClassStatisticDump".
	 */
	private boolean forceGC = DEFAULT_FORCE_GC;
	private String name = DEFAULT_NAME;

	/**
	 * Creates a new, empty specification for a class statistic dump.
	 */
	public DumpClassStatisticOperationSpec(){
		// Field defaults are already set when the core receives this spec.
		theImpl = theProfilingCore.createDumpClassStatisticOperationSpecImpl(this);
	}

	/**
	 * Returns whether to force a GC before dumping the class statistic.
	 * 
	 * @return {@code DEFAULT_FORCE_GC} (true) by default, or the value set by {@link #setForceGc(boolean)}
	 * 
	 * @see #DEFAULT_FORCE_GC
	 */
	public boolean willForceAGC(){
		return forceGC;
	}
	
	/**
	 * Indicates whether to force a GC before dumping the class statistic.
	 * @param forceGC if the value is {@code true}, a GC is being forced prior to dumping the class statistic
	 */
	public void setForceGc(boolean forceGC){
		this.forceGC = forceGC;
	}
	
	/**
	 * Sets a name for this class statistic dump operation, which will be used as identifier in a profiler recording.
	 * @param name the name for this class statistic dump operation
	 */
	public void setName(String name){
		// Stored as given. Null and empty names are not rejected here.
		this.name = name;
	}

	/**
	 * Returns the name for this class statistic dump operation. 
	 * 
	 * @return {@code DEFAULT_NAME} by default, "ClassStatisticDump", or the value set by {@link #setName(String)}.
	 * 
	 * @see #DEFAULT_NAME
	 */
	public String getName(){
		return name;
	}
	
	


	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.api.ProfilingOperationSpec#getNeededCapabilities()
	 */
	@Override
	public ProfilingCapabilities[] getNeededCapabilities() {
		ArrayList<ProfilingCapabilities> capList = new ArrayList<ProfilingCapabilities>();
		// Always exactly one capability, whatever forceGC or name are set to.
		capList.add(ProfilingCapabilities.DumpClassStatistic);
		return capList.toArray(new ProfilingCapabilities[capList.size()]);
	}
}
