/*
 * Packet naming, by a char thread index, a thread whose name changed.
 */
package com.sap.jvm.profiling.core.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

public interface ThreadNameChanged extends ProfilingPacket {
	public char getThreadIndex();
}
