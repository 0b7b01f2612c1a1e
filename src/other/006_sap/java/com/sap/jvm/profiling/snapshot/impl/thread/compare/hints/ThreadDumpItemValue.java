package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.snapshot.thread.compare.hints.TopConsumerType;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;

/**
 * Maps each TopConsumerType to its formatting, getter, minimum rate and summary total. Every
 * switch throws InternalError for an unhandled type, even with assertions off, so a new type needs
 * a case in each.
 */
class ThreadDumpItemValue {
	public static String toString(TopConsumerType type, long value) {
		switch(type) {
		case CPU_TIME:
			// CPU time is held in ns. Integer division truncates, so 1,999,999 ns prints as "1
			// ms".
			return String.format("%d ms", value/(1000L*1000L));
		case ALLOCATED:
		case SOCKET_READ:
		case SOCKET_WRITE:
		case FILE_READ:
		case FILE_WRITE:
			return String.format("%d bytes", value);
		default:
			assert false;
			throw new InternalError("unknown value type");
		}
		
	}
	
	public static ThreadDumpItemGetter createGetter(TopConsumerType type) {
		switch(type) {
		case CPU_TIME:
			return new ThreadDumpItemGetter() {								
				
				public long getValue(ThreadDumpItem item) {
					return item.getCpuTime(false);
				}
			};			
		case ALLOCATED:
			return new ThreadDumpItemGetter() {								
				
				public long getValue(ThreadDumpItem item) {
					return item.getMemoryConsumption(false);
				}
			};
		case SOCKET_READ:
			return new ThreadDumpItemGetter() {								
				
				public long getValue(ThreadDumpItem item) {
					return item.getSocketBytesRead(false);
				}
			};
		case SOCKET_WRITE:
			return new ThreadDumpItemGetter() {								
				
				public long getValue(ThreadDumpItem item) {
					return item.getSocketBytesWritten(false);
				}
			};
		case FILE_READ:
			return new ThreadDumpItemGetter() {								
				
				public long getValue(ThreadDumpItem item) {
					return item.getFileBytesRead(false);
				}
			};
		case FILE_WRITE:
			return new ThreadDumpItemGetter() {								
				
				public long getValue(ThreadDumpItem item) {
					return item.getFileBytesWritten(false);
				}
			};
		default:
			assert false;
			throw new InternalError("unknown value type");
		}
	}


	static interface ThreadDumpItemGetter {
		public long getValue(ThreadDumpItem item);
	}
	
	/* there is not really a true minimum for every thread consumer
	 * based on the time, but an average usage of 0.1 core for CPU
	 * seems reasonable
	 */
	
	static double tenMBperMin = 166.66666666666666; // 10 MB/min in bytes per ms
	
	
	/**
	 * @param type type of the thread consumer
	 * @param valueRateMs the value that was consumed per millisecond
	 * @return true if the consumption rate exceeds the minimum for the given type
	 */
	public static boolean exceedsMinimum(TopConsumerType type, double valueRateMs) {
		// Limits are per millisecond to match valueRateMs. tenMBperMin is 10,000,000 bytes /
		// 60,000 ms. The comparison is strict, so a rate equal to the limit does not pass.
		double limitRate = 0;
		switch(type) {
		case CPU_TIME:
			// 100,000 ns of CPU per ms is 0.1 core.
			limitRate = 0.1*1000*1000; // 10% CPU utilization of a single core
			break;
		case ALLOCATED:
			limitRate = 20 * tenMBperMin; // 200 MB / min
			break;
		case SOCKET_READ:
		case SOCKET_WRITE:
		case FILE_READ:
		case FILE_WRITE:
			limitRate = 6 * tenMBperMin; // 60 MB / min
			break;
		default:
			assert false;
			throw new InternalError("unknown value type");		
		}
		
		return valueRateMs > limitRate;
	}
	
	/**
	 * This is the total over the whole summary; examineValues asserts that no single thread's
	 * increase exceeds it.
	 */
	public static long getTotalIncrease(TopConsumerType type, ThreadDumpsSummary summary) {
		switch(type) {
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
		default:
			assert false;
			throw new InternalError("unknown value type");
		}
	}
	

}
