package com.sap.jvm.profiling.snapshot.thread.compare.hints;

/**
 * Hint for a potential resource leak like increase of sockets, files or threads.
 *
 *
 */
public interface ThreadDumpHintResourceLeak extends ThreadDumpHint {
    ResourceLeakType resourceType();

    double minValue();
    double maxValue();
    double valueGradient();
    /**
     * Raw series of values. minValue, maxValue and valueGradient are summaries of this series.
     */
    double[] values();
}
