package com.sap.jvm.profiling.controller.model;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.event.HeartBeatGCStatistic;

import java.util.List;

public interface HeartBeatInfo {
  
	public boolean isDataReceived();

	public void reset();

	public int getReceivedPacketCount();

	// heap
	public long getHeapSize();

	// CPU load
	public double getMaxCPULoad();

	public double getMinCPULoad();

	public double getAvgCPULoad();

	// mem usage
	public long getMaxMemUsage();

	public long getMinMemUsage();

	public long getAvgMemUsage();

	// GC statistics
	public int getGcCount();

	public long getAvgGcDuration();

	public long getStartTimeMillis();

	public long getEndTimeMillis();

	public List<TraceLifeRange> getTraceLifeCycle(ProfilingTraceType traceType);

	// HeartBeat Listener
	public void addHeartBeatListener(HeartBeatListener listener);

	public void removeHeartBeatListener(HeartBeatListener listener);

	/**
	 * Span of a trace's life from a start timestamp to an optional end timestamp. It is open until
	 * an end is set.
	 */
	public static class TraceLifeRange {
  
    private long startTS;
   
    private long endTS;
   
    private boolean closed = false;
		
		/**
		 * Opens the range: endTS stays 0 and closed stays false until setEndTS is called.
		 */
		public TraceLifeRange(long startTS) {
			this.startTS = startTS;
		}
		
		/**
		 * An end before the start throws. An equal end is accepted and gives a closed range of
		 * length zero.
		 */
		public TraceLifeRange(final long startTS, final long endTS) {
		  if(endTS < startTS) {
		    throw new IllegalArgumentException("The end time stamp of the trace life range could not be less than start time stamp!");
		  }
			this.startTS = startTS;
			this.endTS = endTS;
			this.closed = true;
		}
		
		/**
		 *  returns the end timestamp of this trace life range
		 *  in case the trace span has not been closed it will
		 *  return 0
		 *  
		 * @return  |  end timestamp or zero
		 */
		public long getEndTS() {
			return this.endTS;
		}
		
		/**
		 * Unlike the constructor, an earlier timestamp does not throw but is clamped to the start.
		 * For example, start 100 and end 90 give an end of 100. The range is always marked closed.
		 */
		public void setEndTS(final long timestamp) {
		  if(timestamp < this.startTS) {
        this.endTS = this.startTS;
      } else {
        this.endTS = timestamp;
      }
			this.closed = true;
		}
		
		public long getStartTS() {
			return this.startTS;
		}
		
		/**
		 * returns true if the trace span has been closed, i.e. an end
		 * timestamp has been set
		 * 
		 * @return  |  flag indicating if the trace span has been closed
		 */
		public boolean isClosed() {
			return this.closed;
		}
	}
	
	 /**
   * Class that represents slimmer gc info
   */
  class SlimGcStatistic {
    private long dureation;
    private long timeMills;
    private long memSizeBefore;
    private long gcNr;
    private String cause;
    
    /**
     * Copies the values once at construction. A null cause from gcStat throws NullPointerException
     * at getDescription.
     */
    public SlimGcStatistic(HeartBeatGCStatistic gcStat) {
      this.gcNr = gcStat.getGcNr();
      this.dureation = gcStat.getDuration();
      this.timeMills = gcStat.getTimeMillis();
      this.memSizeBefore = gcStat.getMemSizeBefore();
      this.cause = gcStat.getCause().getDescription();

    }
    
    public String getCause() {
      return cause;
    }

    public long getGcNr() {
      return gcNr;
    }
    
    public long getDuration() {
      return this.dureation;
    }
    
    public long getTimeMillis() {
      return this.timeMills;
    }
    
    public long getMemSizeBefore() {
      return this.memSizeBefore;
    }
  }

}
