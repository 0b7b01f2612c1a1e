package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.snapshot.util.TimeSeriesCollection;

/**
 * Time series collection for time based sampling snapshots with a fixed number of time series.
 *
 */
public interface CalledTimeSeriesCollection extends TimeSeriesCollection {

    /**
     * The duration of the sample interval.
     */
    public final static int SAMPLE_DURATION                 = 0;

    /**
     * The number of samples per second.
     */
    public final static int SAMPLES_PER_SECOND              = 1;

    /**
     * The CPU time per second.
     */
    public final static int CPU_TIME_PER_SECOND             = 2;

    /**
     * The runnable time per second.
     */
    public final static int RUNNABLE_TIME_PER_SECOND        = 3;

    /**
     * The ratio of CPU time spent in the Java interpreter.
     */
    public final static int INTERPRETED_CPU_TIME_RATIO      = 4;

    /**
     * The ratio of CPU time spent in JIT-compiled code.
     */
    public final static int COMPILED_CPU_TIME_RATIO         = 5;

    /**
     * The ratio of CPU time spent in inlined methods.
     */
    public final static int INLINED_CPU_TIME_RATIO          = 6;

    /**
     * The ratio of CPU time spent in native methods.
     */
    public final static int NATIVE_CPU_TIME_RATIO           = 7;

    /**
     * The ratio of runnable time spent in the Java interpreter.
     */
    public final static int INTERPRETED_RUNNABLE_TIME_RATIO = 8;

    /**
     * The ratio of runnable time spent in JIT-compiled code.
     */
    public final static int COMPILED_RUNNABLE_TIME_RATIO    = 9;

    /**
     * The ratio of runnable time spent in inlined methods.
     */
    public final static int INLINED_RUNNABLE_TIME_RATIO     = 10;

    /**
     * The ratio of runnable time spent in native methods.
     */
    public final static int NATIVE_RUNNABLE_TIME_RATIO      = 11;

    /**
     * The number of series in this time series collection.
     */
    public final static int NR_OF_SERIES                    = 12;
}
