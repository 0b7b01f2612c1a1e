package com.sap.jvm.profiling.snapshot.thread.compare;

import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;

import java.util.List;

/**
 * Result of a thread dump diff
 *
 *
 */
public interface ThreadDumpCompareResult {

    /**
     * @return Summary of the thread dump snapshots. The dump snapshots are not merged / diffed in any way,
     *          but the main idea is to give e.g. the number of stack frames of each thread.
     */
    ThreadDumpsSummary getSummary();

    /**
     * @return All hints for the thread dump diff.
     */
    List<ThreadDumpHint> getHints();

}
