/*
 * Names the series indices of a TimeSeriesCollection: twelve constants numbered 0 to 11 in order,
 * followed by their count.
 */
package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.snapshot.util.TimeSeriesCollection;

public interface PerfTimeSeriesCollection extends TimeSeriesCollection {

	public static final int SAMPLE_DURATION = 0;
	public static final int SAMPLES_PER_SECOND = 1;
	public static final int CPU_TIME_PER_SECOND = 2;
	public static final int RUNNABLE_TIME_PER_SECOND = 3;
	public static final int INTERPRETED_CPU_TIME_RATIO = 4;
	public static final int COMPILED_CPU_TIME_RATIO = 5;
	public static final int INLINED_CPU_TIME_RATIO = 6;
	public static final int NATIVE_CPU_TIME_RATIO = 7;
	public static final int INTERPRETED_RUNNABLE_TIME_RATIO = 8;
	public static final int COMPILED_RUNNABLE_TIME_RATIO = 9;
	public static final int INLINED_RUNNABLE_TIME_RATIO = 10;
	public static final int NATIVE_RUNNABLE_TIME_RATIO = 11;
	/**
	 * Must stay one greater than the highest index above; any new series index must fit below it,
	 * and this value has to be raised to match.
	 */
	public static final int NR_OF_SERIES = 12;

}
