package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.snapshot.thread.compare.hints.TopConsumerType;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;

/**
 * Per-TopConsumerType value access, formatting, thresholds and totals.
 */
class ThreadDumpItemValue {

	/**
	 * Returns a description of some value (if possible with unit). Useful for reporting.
	 * @param type the value type
	 * @param value the value (in its original unit)
	 * @return a description of the value 
	 */
	public static String toString(TopConsumerType type, long value)
	{
		switch (type)
		{
			case CPU_TIME:
				// CPU time is held in ns and printed as whole ms, truncated.
				return String.format("%d ms", value / (1000L * 1000L));
			case ALLOCATED:
			case SOCKET_READ:
			case SOCKET_WRITE:
			case FILE_READ:
			case FILE_WRITE:
				return String.format("%d bytes", value);
		}
		
		// Reached only by an enum constant the switch does not list.
		assert(false);
		throw new InternalError("unknown value type");
	}

	
	interface ThreadDumpItemGetter // gets a value from a thread dump
	{
		long getValue(ThreadDumpItem item);
	}
	
	public static ThreadDumpItemGetter createGetter(TopConsumerType type)
	{
		switch (type)
		{
			case CPU_TIME:
				return new ThreadDumpItemGetter()
				       {
				           public long getValue(ThreadDumpItem item) { return item.getCpuTime(false); }
				       };
			
			case ALLOCATED:
				return new ThreadDumpItemGetter()
				       {
				           public long getValue(ThreadDumpItem item) { return item.getMemoryConsumption(false); }
				       };
				       
			case SOCKET_READ:
				return new ThreadDumpItemGetter()
				       {
				           public long getValue(ThreadDumpItem item) { return item.getSocketBytesRead(false); }
				       };
		       
			case SOCKET_WRITE:
				return new ThreadDumpItemGetter()
				       {
				           public long getValue(ThreadDumpItem item) { return item.getSocketBytesWritten(false); }
				       };

			case FILE_READ:
				return new ThreadDumpItemGetter()
				       {
				           public long getValue(ThreadDumpItem item) { return item.getFileBytesRead(false); }
				       };
		       
			case FILE_WRITE:
				return new ThreadDumpItemGetter()
				       {
				           public long getValue(ThreadDumpItem item) { return item.getFileBytesWritten(false); }
				       };

			       
			
		}

		assert(false);
		throw new InternalError("unknown value type");
	}

	
	/**
	 * 10 MB per minute expressed in bytes per ms: 10,000,000 / 60,000 ≈ 166.7.
	 */
	static double tenMBperMin = 10.0d * 1000d * 1000d / (60d * 1000d);
	
	
    /**
	 * Checks whether a value rate (per ms) of a top consumer exceeds the minimum above which
	 * a hint regarding this value is created.
	 */
	public static boolean exceedsMinimum(TopConsumerType type, double valueRateMs)
	{
		double limitRate = 0.0d;
		
		switch (type)
		{
			case CPU_TIME:
				// Compared against the per-ms rate, so it is in ns per ms.
				limitRate = 100000.0d; // nanoseconds of CPU time per millisecond, i.e. 10% of one core
				break;
			
			case ALLOCATED:
				// About 3333 bytes per ms, which is 200 MB per minute.
				limitRate = 20.0d * (tenMBperMin);
				break;
				
			case SOCKET_READ:
			case SOCKET_WRITE:
			case FILE_READ:
			case FILE_WRITE:
				// 1000 bytes per ms, which is 60 MB per minute.
				limitRate = 6.0d * (tenMBperMin);
				break;
						
			default:
				assert(false);
				throw new InternalError("unknown value type");
		}
		
		// Strictly greater, so a rate equal to the limit produces no hint.
		return (valueRateMs > limitRate);
	}
	
	
	/**
	 * Gets the total difference (for a thread dump sequence) of some item value 
	 * @param type the value type
	 * @param summary the thread dumps summary with guaranteed type-dependent valid values
	 * @return the total increase of the value
	 */
	public static long getTotalIncrease(TopConsumerType type, ThreadDumpsSummary summary)
	{
		switch (type)
		{
			case CPU_TIME:
				return summary.getCPUTimeDiff();
			
			case ALLOCATED:
				return summary.getMemoryConsumptionDiff();
				
			case SOCKET_READ:
				return summary.getSocketBytesReadDiff();
						
			case SOCKET_WRITE:
				return summary.getSocketBytesWrittenDiff();
						
			case FILE_READ:
				return summary.getFileBytesReadDiff();
						
			case FILE_WRITE:
				return summary.getFileBytesWrittenDiff();
		}
		
		assert(false);
		throw new InternalError("unknown value type");
	}
}
