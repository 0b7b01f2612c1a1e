package com.sap.jvm.profiling.snapshot.thread.compare.hints;

/**
 * Values are whole numbers (long). Only the rate, an average percent between dumps, is a double.
 */
public interface ThreadDumpHintTopConsumer extends ThreadDumpHint {
    TopConsumerType getConsumerType();

    int getThreadRunIndex();

    /** total increase for the max value */
    long getValueIncrease();

    /** value of the most used thread dump before the thread has the most resources */
    long getValueBefore();

    /** total increase in the whole dump (bad for thread continuing to allocate large amounts) */
    long getTotalIncrease();

    /**
     * Average increase of the resources in percent between two dumps. If the value is below a
     * certain threshold and the value is only at the end high, then it's still good.
     */
    double getValueRate();
    /**
     * Raw and averaged series, kept as separate arrays.
     */
    long[] getValues();
    long[] getAvgValues();

}
