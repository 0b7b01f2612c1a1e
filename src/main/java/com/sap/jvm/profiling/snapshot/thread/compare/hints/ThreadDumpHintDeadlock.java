/*
 * Declares deadlock hint getters: the items in the cycle, a dump index, blocked-thread item lists
 * keyed by Integer, and a set of head items.
 */
package com.sap.jvm.profiling.snapshot.thread.compare.hints;

import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hint for a detected deadlock
 *
 *
 */
public interface ThreadDumpHintDeadlock extends ThreadDumpHint {
    List<ThreadDumpItem> getDeadlockCycle();

    int getDumpIndex();

    Map<Integer, List<ThreadDumpItem>> getBlockedThreads();

    Set<ThreadDumpItem> getBlockedThreadHeads();
}
