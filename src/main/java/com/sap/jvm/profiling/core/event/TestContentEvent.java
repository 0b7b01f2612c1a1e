/*
 * Packet whose whole content is a raw byte array.
 */
package com.sap.jvm.profiling.core.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

public interface TestContentEvent extends ProfilingPacket {
	public byte[] getBytes();
}
