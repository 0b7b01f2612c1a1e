package com.sap.jvm.profiling.memory.response;

import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.memory.command.GcTraceConfiguration;

/**
 * <p>
 * This interface is used for the response of the enable GC statistic command.
 * </p>
 */
public interface EnableGcStatisticResponse extends Response {

	/**
	 * <p>
	 * Returns whether GC statistic is <i>exact</i>. This is the case when
	 * there is a call-back capable GC to receive all GCs <b>and</b>
	 * if the JVM is able to collect references to the requested objects in a 
	 * complete manner.
	 * </p>
	 * 
	 * @return the <i>exact</i> flag.
	 */
	boolean isExact();

	/**
	 * <p>
	 * Returns the GC history configuration object.
	 * </p>
	 * 
	 * @return the GC history configuration object
	 * 
	 * @see DisableGcStatisticCommand
	 */
	GcTraceConfiguration getConfiguration();

}
