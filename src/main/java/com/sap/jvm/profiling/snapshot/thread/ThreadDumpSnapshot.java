/*
 * Describes a snapshot made of a series of thread dumps, each addressed by an int index. For each
 * dump it reports thread counts by state, a deadlock flag, a timestamp, CPU time and file and
 * socket I/O. It also gives totals across dumps, the first and last timestamps, and flags for
 * optional data.
 */
package com.sap.jvm.profiling.snapshot.thread;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.thread.ThreadDump;

public interface ThreadDumpSnapshot extends Snapshot {

    int getNumThreadDumps();
    int getNumThreadsInDump(int dump);
    long getNumOfRunningThreadsInDump(int dump);
    long getNumOfWaitingThreadsInDump(int dump);
    long getNumOfBlockedThreadsInDump(int dump);
    long getNumOfSleepingThreadsInDump(int dump);
    long getNumOfIOThreadsInDump(int dump);
    boolean isThreadDumpDeadlocked(int dump);
    long getTimestampThreadDump(int dump);
    long getCPUTimeThreadDump(int dump);
    long getTotalCPUTime();
    long getFileIOThreadDump(int dump);
    long getTotalFileIO();
    long getSocketIOThreadDump(int dump);
    long getTotalSocketIO();
    int getMaxNumThreads();

    /**
     * Builds every dump of the snapshot and reports progress to the given reporter.
     */
    ThreadDump[] getThreadDumps(ProgressReporter pr);

    long getFirstThreadDumpTimestamp();
    long getLastThreadDumpTimestamp();

    boolean hasJavaThreadIdData();
    boolean hasElapsedTimeData();
}
