package com.sap.jvm.profiling.memory.response;

/**
 * <p>
 * This interface is used for the response of the enable young generation class
 * statistic command.
 * </p>
 */
public interface EnableYoungGenClassStatisticResponse extends EnableClassStatisticResponseBase
{	
	/**
	 * <p>
	 * Returns whether the statistic write is performed only on a full GC.
	 * </p>
	 * 
	 * @return the <code>boolean</code> flag to indicate whether write is only performed on full GC
	 * 
	 */
	boolean dumpOnlyOnFullGC();
}
