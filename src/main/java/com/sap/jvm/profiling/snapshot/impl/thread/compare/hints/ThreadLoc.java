/*
 * Pairs a thread index with a thread dump item so it can be a hash map key; two locations are
 * equal when their thread indexes and the items' stack trace indexes match.
 */
package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.thread.ThreadDumpItem;

final class ThreadLoc {
	int threadIndex;
	ThreadDumpItem item;

	public ThreadLoc(int threadIndex, ThreadDumpItem item) {
		super();
		this.threadIndex = threadIndex;
		this.item = item;
	}

	@Override
	public int hashCode() {
		// Hashes the same two values that equals compares, so equal keys land in the same bucket.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ item.getStackTraceIndex();
		result = prime * result + threadIndex;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// compares the stack trace index instead of the item itself, without type or null checks
		if (item.getStackTraceIndex() != ((ThreadLoc)obj).item.getStackTraceIndex()) {
			return false;
		}
		if (threadIndex != ((ThreadLoc)obj).threadIndex) {
			return false;
		}
		return true;
	}
}
