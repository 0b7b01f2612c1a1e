/*
 * Packet for a new thread: a char index, its name, its Java id and a stack trace index.
 */
package com.sap.jvm.profiling.core.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.type.UTF8String;

public interface ThreadStarted extends ProfilingPacket {
	public char getThreadIndex();
	public UTF8String getName();
	public long getJavaId();
	public int getStackTraceIndex();
}
