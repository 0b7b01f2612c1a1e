/*
 * Describes the heartbeat data collected for a profiling session: packet count, heap size, CPU
 * load and memory usage minimum, maximum and average, GC count and average GC duration, and the
 * time span covered. TraceLifeRange holds one start and end interval per activity of a trace type,
 * as returned by getTraceLifeCycle. SlimGcStatistic is a small copy of a GC statistic event.
 * HeartBeatListener instances are added and removed here and receive each HeartBeatEvent through
 * packetReceived; isDataReceived tells callers whether any values exist yet.
 */
package com.sap.jvm.profiling.controller.model;

import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.event.HeartBeatGCStatistic;

import java.util.List;

public interface HeartBeatInfo extends SessionAssociated {
    
	/**
	 * An interval that is either open or closed. A range made from a start alone stays open, with
	 * closed false and an end of 0, until setEndTS is called.
	 */
	public static class TraceLifeRange {
		private long startTS;
		private long endTS;
		private boolean closed = false;
		
		public TraceLifeRange(long startTS) {
			this.startTS = startTS;
		}
		
		/**
		 * Builds an already closed range. An end before the start throws IllegalArgumentException,
		 * so start 10 with end 5 fails, while start 10 with end 10 gives an empty range.
		 */
		public TraceLifeRange(long startTS, long endTS) {
			if (endTS < startTS) {
				throw new IllegalArgumentException("The end time stamp of the trace life range could not be less than start time stamp!");
			}
			this.startTS = startTS;
			this.endTS = endTS;
			this.closed = true;
		}
		
		public long getEndTS() {
			return endTS;
		}
		/**
		 * Closes the range. An end earlier than the start is clamped to the start instead of
		 * throwing, so start 100 with end 90 stores 100. Calling it again moves the end.
		 */
		public void setEndTS(long endTS) {
			if (endTS < this.startTS) {
				this.endTS = this.startTS;
			} else {
				this.endTS = endTS;
			}
			this.closed = true;
		}
		public long getStartTS() {
			return startTS;
		}
		
		public boolean isClosed() {
			return this.closed;
		}
	}
	
    /**
     * Keeps only the GC number, duration, time, memory size before GC and cause description of a
     * HeartBeatGCStatistic, copied once in the constructor.
     */
    public static class SlimGcStatistic {
    	private long dureation;
    	private long timeMills;
    	private long memSizeBefore;
    	private long gcNr;
    	private String cause;
    	
    	public SlimGcStatistic(HeartBeatGCStatistic gcStat) {
    		this.gcNr = gcStat.getGcNr();
    		this.dureation = gcStat.getDuration();
    		this.timeMills = gcStat.getTimeMillis();
    		this.memSizeBefore = gcStat.getMemSizeBefore();
    		// Stores only the cause's description string. If getCause returns null, this line
    		// throws NullPointerException.
    		this.cause = gcStat.getCause().getDescription();
    	}
    	
		public String getCause() {
			return cause;
		}
		
		public long getGcNr() {
			return gcNr;
		}
		
		public long getDuration() {
			return dureation;
		}
		
		public long getTimeMillis() {
			return timeMills;
		}
		
		public long getMemSizeBefore() {
			return memSizeBefore;
		}
    }
    
    public boolean isDataReceived();
    
    public void reset();
    
    public int getReceivedPacketCount();
    public long getHeapSize();
    
    public double getMaxCPULoad();
    public double getMinCPULoad();
    public double getAvgCPULoad();

    public long getMaxMemUsage();
    public long getMinMemUsage();
    public long getAvgMemUsage();
    
    public int getGcCount();
    public long getAvgGcDuration();
    public long getStartTimeMillis();
    public long getEndTimeMillis();
    
    public List<TraceLifeRange> getTraceLifeCycle(ProfilingTraceType type);
    
    public void addHeartBeatListener(HeartBeatListener listener);
    public void removeHeartBeatListener(HeartBeatListener listener);
}
