package com.sap.jvm.profiling.snapshot.thread.compare.hints;

/**
 * Comparator to sort hints by type. This types does not include any information about importance,
 * urgency or any other information, but only groups the different hints.
 *
 *
 */
public class ThreadDumpHintTypeComparator extends ThreadDumpHintComparator {
    
    public ThreadDumpHintTypeComparator() {
        super(null);
    }
    
    public ThreadDumpHintTypeComparator(ThreadDumpHintComparator fallbackComparator) {
        super(fallbackComparator);
    }
    
    @Override
    protected int compareImpl(ThreadDumpHint o1, ThreadDumpHint o2) {
        // Hints of the same runtime class tie and defer to the fallback. Other hints are ordered
        // by fully qualified class name, so grouping is by implementation class, not by interface.
        if (o1.getClass().equals(o2.getClass())) {
            return 0;
        }
        return o1.getClass().getName().compareTo(o2.getClass().getName());
    }

}
