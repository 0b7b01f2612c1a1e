/*
 * A snapshot of one thread dump that exposes its time stamp, its thread count and the ThreadDump
 * itself.
 */
package com.sap.jvm.profiling.snapshot.thread;

import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.thread.ThreadDump;

public interface ThreadDumpSnapshot extends Snapshot {

	public long getTimeStamp();

	public int getNumThreads();

	public ThreadDump getThreadDump();

}
