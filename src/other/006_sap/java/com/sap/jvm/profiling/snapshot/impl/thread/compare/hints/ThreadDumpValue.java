/*
 * Supplies three settings for each resource leak type: how to read its per-dump count from the
 * summary, the largest growth per second that is allowed, and a floor count. The per-second limits
 * and floors are the same for sockets and files, and locked threads share theirs with I/O threads.
 */
package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.snapshot.thread.compare.hints.ResourceLeakType;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;

class ThreadDumpValue {
	/**
	 * The returned getter turns the summary's per-dump count into a double. NUM_LOCKED_THREADS
	 * reads the blocked-thread count.
	 */
	public static ValueGetter createGetter(ResourceLeakType type) {
		switch(type) {
		case SOCKETS_OPEN:
			return new ValueGetter() {				
				@Override
				public double getValue(ThreadDumpsSummary summary, int dumpIndex) {
					return summary.getNumSocketsOpen(dumpIndex);
				}
			};
		case FILES_OPEN:
			return new ValueGetter() {				
				@Override
				public double getValue(ThreadDumpsSummary summary, int dumpIndex) {
					return summary.getNumFilesOpen(dumpIndex);
				}
			};			
		case NUM_THREADS:
			return new ValueGetter() {				
				@Override
				public double getValue(ThreadDumpsSummary summary, int dumpIndex) {
					return summary.getNumThreads(dumpIndex);
				}
			};			
		case NUM_LOCKED_THREADS:
			return new ValueGetter() {				
				@Override
				public double getValue(ThreadDumpsSummary summary, int dumpIndex) {
					return summary.getNumBlockedThreads(dumpIndex);
				}
			};			
		case NUM_IO_THREADS:
			return new ValueGetter() {				
				@Override
				public double getValue(ThreadDumpsSummary summary, int dumpIndex) {
					return summary.getNumIOThreads(dumpIndex);
				}
			};
		default:
			assert false;
			throw new InternalError("unknown value type");
		}
	}
	
	/**
	 * Growth rates are given per second. Example: 1.0 / 60 per second equals one more per minute.
	 */
	public static double limitPerSecond(ResourceLeakType type) {
		switch(type) {
		case SOCKETS_OPEN:
			return 1.0 / 60; // means +1 per minute
		case FILES_OPEN:
			return 1.0 / 60; // means +1 per minute
		case NUM_THREADS:
			return 1.0 / 10; // means +0.1 per second = + 6 per minute
		case NUM_LOCKED_THREADS:
		case NUM_IO_THREADS:
			return 1.0 / 5; // means +0.2 per second = + 12 per minute
		default:
			assert false;
			throw new InternalError("unknown value type");
		}		
		
	}

	/**
	 * Counts of 50 for sockets, files and threads, and 25 for blocked or I/O threads.
	 */
	public static double lowerBound(ResourceLeakType type) {
		switch(type) {
		case SOCKETS_OPEN:
			return 50; // means 50 sockets open
		case FILES_OPEN:
			return 50; // means 50 files open
		case NUM_THREADS:
			return 50; // means 50 threads are running
		case NUM_LOCKED_THREADS:
		case NUM_IO_THREADS:
			return 25; // means 25 blocked or I/O threads
		default:
			assert false;
			throw new InternalError("unknown value type");
		}
	}

	/**
	 * Reads one value for a given dump index from a summary.
	 */
	static interface ValueGetter {
		public double getValue(ThreadDumpsSummary summary, int dumpIndex);
	}
}
