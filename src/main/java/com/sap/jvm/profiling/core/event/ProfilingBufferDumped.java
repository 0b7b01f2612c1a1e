package com.sap.jvm.profiling.core.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

/**
 * Raised each time the SAP JVM's internal trace buffer has been flushed into the profiling session.
 */
public interface ProfilingBufferDumped extends ProfilingPacket {
	/**
	 * Time taken by this one flush of the trace buffer.
	 */
	public long getDuration();
}
