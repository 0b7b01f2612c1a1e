/*
 * Packet giving a thread's char index and the new user assigned to it.
 */
package com.sap.jvm.profiling.core.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.type.UTF8String;

public interface ThreadUserChanged extends ProfilingPacket {
	public char getThreadIndex();
	public UTF8String getUser();
}
