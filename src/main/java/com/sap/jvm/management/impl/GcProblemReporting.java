/*
 * Serves the GC problem reporting MXBean. Each windowed metric is returned as a three-element
 * array for the last 1, 5 and 15 minutes, and each element comes from a static native query over a
 * millisecond range that ends at the current wall-clock time. The size and consumption values come
 * from instance native methods, and the two ratio methods divide one of those results by another.
 * No Java state is kept between calls, so every call queries the VM afresh.
 */
package com.sap.jvm.management.impl;

import com.sap.jvm.management.GcProblemReportingMXBean;

import javax.management.ObjectName;

public class GcProblemReporting implements GcProblemReportingMXBean {

	/* 1 minute */
    private static final long SHORT_PERIOD = 1 * 60 * 1000;
    /* 5 minutes */
    private static final long MEDIUM_PERIOD = 5 * 60 * 1000;
    /* 15 minutes */
    private static final long LONG_PERIOD = 15 * 60 * 1000;

    /* (non-Javadoc)
     * @see com.sap.jvm.management.GcProblemReportingMXBean#getConcurrentGcRatio()
     */
    @Override
    public double[] getConcurrentGcRatio() {
        // The clock is read once so all three windows share the same end point. With now =
        // 1,000,000 ms, the ranges start at 940,000, 700,000 and 100,000.
        long now = System.currentTimeMillis();
        double[] result = new double[3];
        result[0] = getConcGcRatio(now - SHORT_PERIOD, now);
        result[1] = getConcGcRatio(now - MEDIUM_PERIOD, now);
        result[2] = getConcGcRatio(now - LONG_PERIOD, now);
        return result;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.management.GcProblemReportingMXBean#getGcRatio()
     */
    @Override
    public double[] getGcRatio() {
        // Same windowing as the concurrent ratio: one clock read, then start times 60,000, 300,000
        // and 900,000 ms before it, stored at indices 0, 1 and 2.
        long now = System.currentTimeMillis();
        double[] result = new double[3];
        result[0] = getGcRatio(now - SHORT_PERIOD, now);
        result[1] = getGcRatio(now - MEDIUM_PERIOD, now);
        result[2] = getGcRatio(now - LONG_PERIOD, now);
        return result;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.management.GcProblemReportingMXBean#getGcSpinningDueToJavaHeap()
     */
    @Override
    public int[] getGcSpinningDueToJavaHeap() {
        long now = System.currentTimeMillis();
        int[] result = new int[3];
        result[0] = getGcSpinningDueToJavaHeap(now - SHORT_PERIOD, now);
        result[1] = getGcSpinningDueToJavaHeap(now - MEDIUM_PERIOD, now);
        result[2] = getGcSpinningDueToJavaHeap(now - LONG_PERIOD, now);
        return result;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.management.GcProblemReportingMXBean#getGcSpinningDueToPermGen()
     */
    @Override
    public int[] getGcSpinningDueToPermGen() {
        long now = System.currentTimeMillis();
        int[] result = new int[3];
        result[0] = getGcSpinningDueToPermGen(now - SHORT_PERIOD, now);
        result[1] = getGcSpinningDueToPermGen(now - MEDIUM_PERIOD, now);
        result[2] = getGcSpinningDueToPermGen(now - LONG_PERIOD, now);
        return result;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.management.GcProblemReportingMXBean#getJavaHeapMemoryShortages()
     */
    @Override
    public int[] getJavaHeapMemoryShortages() {
        long now =  System.currentTimeMillis();
        int[] result = new int[3];
        result[0] = getJavaHeapMemoryShortages(now - SHORT_PERIOD, now);
        result[1] = getJavaHeapMemoryShortages(now - MEDIUM_PERIOD, now);
        result[2] = getJavaHeapMemoryShortages(now - LONG_PERIOD, now);
        return result;
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.management.GcProblemReportingMXBean#getOutOfMemoryErrorCount()
     */
    @Override
    public int[] getOutOfMemoryErrorCount() {
        // All three ranges end at now, so they overlap rather than being disjoint slices of time.
        long now =  System.currentTimeMillis();
        int[] result = new int[3];
        result[0] = getOutOfMemoryErrorCount(now - SHORT_PERIOD, now);
        result[1] = getOutOfMemoryErrorCount(now - MEDIUM_PERIOD, now);
        result[2] = getOutOfMemoryErrorCount(now - LONG_PERIOD, now);
        return result;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.management.GcProblemReportingMXBean#getPermGenMemoryShortages()
     */
    @Override
    public int[] getPermGenMemoryShortages() {
        long now = System.currentTimeMillis();
        int[] result = new int[3];
        result[0] = getPermGenMemoryShortages(now - SHORT_PERIOD, now);
        result[1] = getPermGenMemoryShortages(now - MEDIUM_PERIOD, now);
        result[2] = getPermGenMemoryShortages(now - LONG_PERIOD, now);
        return result;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.management.GcProblemReportingMXBean#getOldGenMemoryConsumptionAfterLastGc()
     */
    @Override
    public native long getOldGenMemoryConsumptionAfterLastGc();

    /**
     * Native like the old gen value; the perm gen ratio method divides this by getMaxPermGenSize.
     */
    @Override
    public native long getPermGenMemoryConsumptionAfterLastGc();

    /* (non-Javadoc)
     * @see com.sap.jvm.management.GcProblemReportingMXBean#getMaxOldGenSize()
     */
    @Override
    public native long getMaxOldGenSize();

    @Override
    public native long getMaxPermGenSize();
    
	/* (non-Javadoc)
	 * @see com.sap.jvm.management.GcProblemReportingMXBean#getOldGenMemoryConsumptionAfterLastGcRatio()
	 */
	@Override
	public double getOldGenMemoryConsumptionAfterLastGcRatio() {
		// The max == 0 guard returns 0 instead of dividing by zero. Otherwise, with 512 MB left
		// after GC and a 2048 MB maximum, the result is 0.25. The two values come from separate
		// native calls.
		long max = getMaxOldGenSize();
		return max == 0 ? 0 : (double)getOldGenMemoryConsumptionAfterLastGc()/(double) max;
	}
	
	@Override
	public double getPermGenMemoryConsumptionAfterLastGcRatio() {
		// Same guard and division as the old gen ratio, using the perm gen maximum and
		// consumption.
		long max = getMaxPermGenSize();
		return max == 0 ? 0 : (double)getPermGenMemoryConsumptionAfterLastGc()/(double) max;
	}

	/**
	 * The range queries take start and end as System.currentTimeMillis values, and the public
	 * methods always pass start before end.
	 */
	private static native double getConcGcRatio(long startTime, long endTime);

    private static native double getGcRatio(long startTime, long endTime);

    private static native int getGcSpinningDueToJavaHeap(long startTime, long endTime);

    private static native int getGcSpinningDueToPermGen(long startTime, long endTime);

    private static native int getJavaHeapMemoryShortages(long startTime, long endTime);
    
    private static native int getOutOfMemoryErrorCount(long startTime, long endTime);

    private static native int getPermGenMemoryShortages(long startTime, long endTime);

    @Override
    public ObjectName getObjectName() {
        // Every instance reports the same fixed name from the interface constant.
        return sun.management.Util.newObjectName(GC_PROBLEM_REPORTING_MBEAN_NAME);
    }  
    
}
