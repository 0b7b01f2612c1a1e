package com.sap.jvm.profiling.method.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * Abstract event for thread oriented measurements.
 * 
 */
public interface MethodTraceEvent extends ProfilingPacket {

	/**
	 * Get the privileged thread index.
	 * 
	 * @return
	 */
	public abstract char getThreadIndex();

}
