package com.sap.jvm.profiling.snapshot.thread.compare.hints;

/**
 * Comparator to sort hints by their urgency
 *
 *
 */
public class ThreadDumpHintUrgencyComparator extends ThreadDumpHintComparator {

    public ThreadDumpHintUrgencyComparator() {
        super(null);
    }

    public ThreadDumpHintUrgencyComparator(ThreadDumpHintComparator fallbackComparator) {
        super(fallbackComparator);
    }

    /**
     * Higher id first, so ERROR (3) sorts before NOTE (0). Equal urgency defers to the fallback
     * comparator.
     */
    @Override
    protected int compareImpl(ThreadDumpHint o1, ThreadDumpHint o2) {
        int val1 = o1.getUrgency().getId();
        int val2 = o2.getUrgency().getId();

        // Descending order for urgency ids, so the highest urgency comes first
        return val1 == val2 ? 0 : val1 < val2 ? 1 : -1;
    }

}
