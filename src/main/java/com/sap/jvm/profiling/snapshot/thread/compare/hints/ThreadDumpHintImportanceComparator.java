/*
 * Orders hints by descending importance, so a hint with 0.8 sorts before one with 0.3. Ties go to
 * the optional fallback.
 */
package com.sap.jvm.profiling.snapshot.thread.compare.hints;

/**
 * Comparator for hints based on their importance
 *
 *
 */
public class ThreadDumpHintImportanceComparator extends ThreadDumpHintComparator {

    /**
     * With no fallback, equal importances compare as 0.
     */
    public ThreadDumpHintImportanceComparator() {
        super(null);
    }
    
    public ThreadDumpHintImportanceComparator(ThreadDumpHintComparator fallbackComparator) {
        super(fallbackComparator);
    }

    @Override
    protected int compareImpl(ThreadDumpHint o1, ThreadDumpHint o2) {
        double val1 = o1.getImportance();
        double val2 = o2.getImportance();

        // Descending order for importance
        return val1 == val2 ? 0 : val1 < val2 ? 1 : -1;
    }

}
