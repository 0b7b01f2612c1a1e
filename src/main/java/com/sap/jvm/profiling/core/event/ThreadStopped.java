/*
 * Packet naming, by a char thread index, a thread that stopped.
 */
package com.sap.jvm.profiling.core.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

public interface ThreadStopped extends ProfilingPacket {
	public char getThreadIndex();
}
