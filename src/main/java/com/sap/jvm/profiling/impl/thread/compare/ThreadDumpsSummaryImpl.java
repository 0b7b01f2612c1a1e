/*
 * Computes the change in thread count, CPU time, memory, file and socket I/O and open handles
 * between two dumps of an aligned ThreadDumps, plus the elapsed time between them. Every
 * per-thread metric goes through getValueDiff, with a small ValueGetter choosing which counter to
 * read. Each no-argument variant compares the first dump with the last. The toString method
 * collects the first-to-last values into a text report.
 */
package com.sap.jvm.profiling.impl.thread.compare;

import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.compare.ThreadDumps;
import com.sap.jvm.profiling.thread.compare.ThreadDumpsSummary;

import java.util.List;

public class ThreadDumpsSummaryImpl implements ThreadDumpsSummary {
	
	/**
	 * The aligned view that every method reads. Thread index t refers to the same thread in every
	 * dump, and an entry is null where that thread was absent.
	 */
	private ThreadDumps threadDumps;

	/**
	 * Reads one counter from an item, so that getValueDiff can serve every metric.
	 */
	private interface ValueGetter {
		long getValue(ThreadDumpItem item);
	}
	
	public ThreadDumpsSummaryImpl(ThreadDumps threadsCompare) {
		this.threadDumps = threadsCompare;
	}

	/**
	 * Adds up, over all aligned threads, value in dump j minus value in dump i. A thread missing
	 * in dump j adds nothing, even if it had a value in dump i. A thread missing in dump i adds
	 * its whole value from dump j. Example with CPU: thread A goes from 10 to 25 and adds 15.
	 * Thread B is new with 7 and adds 7. Thread C had 30 in dump i but is gone by dump j and adds
	 * 0. The total is 22.
	 */
	private long getValueDiff(int i, int j, ValueGetter getter){
		long value = 0;
		for (int thread = 0; thread < threadDumps.getNumThreads(); thread++) {
			ThreadDumpItem itemI = threadDumps.getThreadDumpItem(i, thread);
			ThreadDumpItem itemJ = threadDumps.getThreadDumpItem(j, thread);
			if(itemJ != null){
				value += getter.getValue(itemJ);
				if(itemI != null){
					value -= getter.getValue(itemI);
				}
			}
		}
		return value;
	}
	

	/**
	 * Because each present item counts as 1, a thread present in both dumps nets 0. The result is
	 * the number of threads present in dump j but absent in dump i. Example: 5 threads at i and 4
	 * at j, one of them new, gives 1.
	 */
	public int getNumThreadsDiff(int i, int j) {
		return (int) getValueDiff(i, j, new ValueGetter() {
			public long getValue(ThreadDumpItem item) {
				return 1;
			}
		});
	}

	/**
	 * Dump indexes 0 and getNumDumps()-1 are the first and last dumps.
	 */
	public int getNumThreadsDiff() {
		return getNumThreadsDiff(0, threadDumps.getNumDumps()-1);
	}


	public long getCPUTimeDiff(int i, int j) {
		return getValueDiff(i, j, new ValueGetter() {
			public long getValue(ThreadDumpItem item) {
				return item.getCpuTime(false);
			}
		});
	}


	public long getCPUTimeDiff() {
		return getCPUTimeDiff(0, threadDumps.getNumDumps()-1);
	}

	/**
	 * Uses only the dump timestamps and not any per-thread data. It is not negative when j >= i
	 * and the timestamps are sorted, which ThreadDumpsImpl enforces.
	 */
	public long getElapsedTimeDiff(int i, int j) {
		return threadDumps.getTimeStamp(j) - threadDumps.getTimeStamp(i);
	}

	public long getElapsedTimeDiff() {
		return getElapsedTimeDiff(0, threadDumps.getNumDumps()-1);
	}


	public long getMemoryConsumptionDiff(int i, int j) {
		return getValueDiff(i, j, new ValueGetter() {
			public long getValue(ThreadDumpItem item) {
				return item.getMemoryConsumption(false);
			}
		});
	}


	public long getMemoryConsumptionDiff() {
		return getMemoryConsumptionDiff(0, threadDumps.getNumDumps()-1);
	}


	public long getFileBytesReadDiff(int i, int j) {
		return getValueDiff(i, j, new ValueGetter() {
			public long getValue(ThreadDumpItem item) {
				return item.getFileBytesRead(false);
			}
		});
	}


	public long getFileBytesReadDiff() {
		return getFileBytesReadDiff(0, threadDumps.getNumDumps()-1);
	}


	public long getFileBytesWrittenDiff(int i, int j) {
		return getValueDiff(i, j, new ValueGetter() {
			public long getValue(ThreadDumpItem item) {
				return item.getFileBytesWritten(false);
			}
		});
	}


	public long getFileBytesWrittenDiff() {
		return getFileBytesWrittenDiff(0, threadDumps.getNumDumps()-1);
	}


	public long getSocketBytesReadDiff(int i, int j) {
		return getValueDiff(i, j, new ValueGetter() {
			public long getValue(ThreadDumpItem item) {
				return item.getSocketBytesRead(false);
			}
		});
	}


	public long getSocketBytesReadDiff() {
		return getSocketBytesReadDiff(0, threadDumps.getNumDumps()-1);
	}


	public long getSocketBytesWrittenDiff(int i, int j) {
		return getValueDiff(i, j, new ValueGetter() {
			public long getValue(ThreadDumpItem item) {
				return item.getSocketBytesWritten(false);
			}
		});
	}


	public long getSocketBytesWrittenDiff() {
		return getSocketBytesWrittenDiff(0, threadDumps.getNumDumps()-1);
	}


	public long getNumFilesOpenDiff(int i, int j) {
		return getValueDiff(i, j, new ValueGetter() {
			public long getValue(ThreadDumpItem item) {
				return item.getNumFilesOpen(false);
			}
		});
	}


	public long getNumFilesOpenDiff() {
		return getNumFilesOpenDiff(0, threadDumps.getNumDumps()-1);
	}


	public long getNumSocketsOpenDiff(int i, int j) {
		return getValueDiff(i, j, new ValueGetter() {
			public long getValue(ThreadDumpItem item) {
				return item.getNumSocketsOpen(false);
			}
		});
	}


	public long getNumSocketsOpenDiff() {
		return getNumSocketsOpenDiff(0, threadDumps.getNumDumps()-1);
	}


	/**
	 * Takes the largest thread count reported by any single raw dump. This is not the number of
	 * aligned runs, which counts every thread seen in any dump once.
	 */
	public int getMaxNumThreads() {
		int maxNumThreads = 0;
		for (ThreadDump threadDump : threadDumps.getThreadDumps()) {
			maxNumThreads = Math.max(maxNumThreads, threadDump.getNumThreads());
		}
		return maxNumThreads;
	}

	
	public List<ThreadDumpItem> getSurvivingThreads() {
		return null;
	}


	public List<ThreadDumpItem> getCreatedThreads() {
		return null;
	}


	public List<ThreadDumpItem> getFinishedThreads() {
		return null;
	}


	/**
	 * Scans the dumps in array order and returns the first one that reports a non-empty deadlock
	 * array. It returns null when no dump does.
	 */
	public ThreadDump hasDeadlock() {
		for (ThreadDump threadDump : threadDumps.getThreadDumps()) {
			ThreadDumpItem []deadlockers = threadDump.getDeadlocks(); 
			if(deadlockers != null && deadlockers.length > 0){
				return threadDump;
			}
		}
		return null;
	}


	public ThreadDumps getThreadDumps() {
		return threadDumps;
	}


	@Override
	public String toString() {
		StringBuffer buffy = new StringBuffer();
		buffy.append("Number thread dumps: " + threadDumps.getNumDumps());buffy.append("\n");
		// The printed value is the number of aligned thread runs from getNumThreads, not
		// getMaxNumThreads.
		buffy.append("Max number threads: " + threadDumps.getNumThreads());buffy.append("\n");
		buffy.append("Elapsed time [ms]: " + getElapsedTimeDiff());buffy.append("\n");
		// Integer division by 1000 truncates, so a raw value of 2999 prints as 2.
		buffy.append("CPU time [ms]:" + getCPUTimeDiff()/1000);buffy.append("\n");
		buffy.append("Memory consumption [bytes]: " + getMemoryConsumptionDiff());buffy.append("\n");
		buffy.append("Socket read [bytes]: " + getSocketBytesReadDiff());buffy.append("\n");
		buffy.append("Socket written [bytes]: " + getSocketBytesWrittenDiff());buffy.append("\n");
		buffy.append("Sockets : " + getNumSocketsOpenDiff());buffy.append("\n");
		buffy.append("File read [bytes]: " + getFileBytesReadDiff());buffy.append("\n");
		buffy.append("File written [bytes]: " + getFileBytesWrittenDiff());buffy.append("\n");
		buffy.append("Files : " + getNumFilesOpenDiff());buffy.append("\n");
		return buffy.toString();
	}
}
