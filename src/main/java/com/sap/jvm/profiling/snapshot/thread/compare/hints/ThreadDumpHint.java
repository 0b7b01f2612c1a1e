package com.sap.jvm.profiling.snapshot.thread.compare.hints;

import com.sap.jvm.profiling.thread.ThreadDumpsSummary;

/**
 * Base hint interface
 *
 *
 */
public interface ThreadDumpHint {

    /**
     * @return Urgency for this hint
     * @see ThreadDumpHintUrgency
     */
    ThreadDumpHintUrgency getUrgency();

    /**
     * @return Confidence that this hint is correct / true
     * @see ThreadDumpHintConfidence
     */
    ThreadDumpHintConfidence getConfidence();

    /**
     * @return Importance for this hint. As most of the hint types can compute the importance,
     *          they should compute this value as percentage of the resources taken by the issue.
     */
    double getImportance();

    /**
     * @return Importance as readable integer between 0 and 100
     */
    int getPercentage();

    /**
     * @return Return a summary of the thread dump snapshots for reference of hints like
     *          the thread names or other relevant snapshot data.
     */
    ThreadDumpsSummary getSummary();

}
