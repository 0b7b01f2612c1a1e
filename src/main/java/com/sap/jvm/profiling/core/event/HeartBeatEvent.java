/*
 * Read-only view of one heartbeat packet, a ProfilingPacket carrying CPU, memory, thread, GC,
 * class-loading, compiler, file and network IO figures. Most figures are plain long or int
 * counters; the CPU and load figures are doubles. Per-collection GC detail comes as an array from
 * getGCStatistics.
 */
package com.sap.jvm.profiling.core.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

public interface HeartBeatEvent extends ProfilingPacket {
	public long getTimeMillis();
	public long getConsumedCpuTime();
	public long getConsumedSystemTime();
	public long getConsumedUserTime();
	public long getMemSize();
	public long getMemCapacity();
	public int getThreadsCount();
	public int getRunningThreads();
	public int getTotalGCs();
	public long getMillisSinceLastGC();
	public boolean isGCActive();
	public long getLoadedClassesCount();
	public long getLoadedClassesBytes();
	public double getCPULoad();
	public double getUserCPULoad();
	public double getSystemCPULoad();
	public double getJitCPULoad();
	public double getCompileThreadsLoad();
	public long getCompileCount();
	public long getCompilerQueueLength();
	public long getEventCpuTime();
	public long getEventJitCpuTime();
	public long getEventElapsedTime();
	public long getFileIOReadBytes();
	public long getEventFileIOReadBytes();
	public long getFileIOWrittenBytes();
	public long getEventFileIOWrittenBytes();
	public long getNetIOReadBytes();
	public long getEventNetIOReadBytes();
	public long getNetIOWrittenBytes();
	public long getEventNetIOWrittenBytes();
	/**
	 * Each element is a HeartBeatGCStatistic with its own GC number, before and after sizes,
	 * timing and cause.
	 */
	public HeartBeatGCStatistic[] getGCStatistics();
}
