/*
 * Packet contract for board differences: total byte size, diff count, per-diff byte iterator and
 * version check.
 */
package com.sap.jvm.monitoring.difference.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

import java.util.Iterator;

public interface BoardDifferenceEvent extends ProfilingPacket {
	public int getBufferSize();
	public int getBufferCount();
	public Iterator<byte[]> getDiffIterator();
	public boolean containsSupportedVersion();
}
