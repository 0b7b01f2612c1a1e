/*
 * Packet naming, by a char thread index, a thread whose annotation changed.
 */
package com.sap.jvm.profiling.core.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

public interface ThreadAnnotationChanged extends ProfilingPacket {
	char getThreadIndex();
}
