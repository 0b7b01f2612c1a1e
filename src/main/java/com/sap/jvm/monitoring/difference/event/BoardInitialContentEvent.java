/*
 * Packet contract exposing a board's initial content bytes and their size.
 */
package com.sap.jvm.monitoring.difference.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

public interface BoardInitialContentEvent extends ProfilingPacket {
	public byte[] getBuffer();
	public int getBufferSize();
}
