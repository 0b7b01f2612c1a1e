/*
 * Details of one garbage collection as reported inside a heartbeat: full or not, its number, sizes
 * before and after, timing, and a GcCause.
 */
package com.sap.jvm.profiling.core.event;

import com.sap.jvm.profiling.memory.event.GcCause;

public interface HeartBeatGCStatistic {
	public boolean isFullGc();
	public long getGcNr();
	public long getMemSizeBefore();
	public long getMemSizeAfter();
	public long getTimeMillis();
	public long getCpuTime();
	public long getDuration();
	public GcCause getCause();
}
