/*
 * Base for chained hint comparators. A subclass supplies the primary ordering in compareImpl. A
 * tie there is passed to an optional fallback comparator, which may chain further in the same way.
 */
package com.sap.jvm.profiling.snapshot.thread.compare.hints;

import java.util.Comparator;

/**
 * Helper class to compare two hints
 *
 *
 */
public abstract class ThreadDumpHintComparator implements Comparator<ThreadDumpHint> {
    private final ThreadDumpHintComparator fallbackComparator;

    public ThreadDumpHintComparator(ThreadDumpHintComparator fallbackComparator) {
        this.fallbackComparator = fallbackComparator;
    }

    @Override
    public int compare(ThreadDumpHint o1, ThreadDumpHint o2) {
        int result = compareImpl(o1, o2);
        // With a null fallback, ties stay at 0.
        if (result == 0 && fallbackComparator != null) {
            result = fallbackComparator.compare(o1, o2);
        }
        return result;
    }

    protected abstract int compareImpl(ThreadDumpHint o1, ThreadDumpHint o2);
}
