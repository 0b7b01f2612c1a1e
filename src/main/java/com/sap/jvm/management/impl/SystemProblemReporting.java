/*
 * Reports garbage-collection work ratios and the system load average through native calls. Each GC
 * ratio getter samples three windows (1, 5 and 15 minutes) that end at the same instant, and
 * returns them shortest first. The load average is filled by a native call into a three-element
 * array, and a negative return marks every slot as -1.
 */
package com.sap.jvm.management.impl;

import com.sap.jvm.management.SystemProblemReportingMXBean;

import javax.management.ObjectName;

public class SystemProblemReporting implements SystemProblemReportingMXBean {
    private static final long SHORT_PERIOD = 60000; // 1min
    private static final long MEDIUM_PERIOD = 300000; // 5min
    private static final long LONG_PERIOD = 900000; // 15min

    private static native double getGcWorkRatio(long startTime, long endTime);

    private static native double getFullGcWorkRatio(long startTime, long endTime);

    private static native int getSystemLoadAverage0(double[] average, int num);

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sap.jvm.management.SystemProblemReportingMXBean#getFullGcWorkTimeRatio
     * ()
     */
    @Override
    public double[] getFullGcWorkTimeRatio() {
        // Taken once so all three windows share the same end; with now = 1000000 they start at
        // 940000, 700000 and 100000.
        long now = System.currentTimeMillis();
        double[] result = new double[3];
        result[0] = getFullGcWorkRatio(now - SHORT_PERIOD, now);
        result[1] = getFullGcWorkRatio(now - MEDIUM_PERIOD, now);
        result[2] = getFullGcWorkRatio(now - LONG_PERIOD, now);
        return result;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.management.SystemProblemReportingMXBean#getGcWorkTimeRatio()
     */
    @Override
    public double[] getGcWorkTimeRatio() {
        long now = System.currentTimeMillis();
        double[] result = new double[3];
        // Same window layout as the full-GC variant, but over the GC figures returned by
        // getGcWorkRatio.
        result[0] = getGcWorkRatio(now - SHORT_PERIOD, now);
        result[1] = getGcWorkRatio(now - MEDIUM_PERIOD, now);
        result[2] = getGcWorkRatio(now - LONG_PERIOD, now);
        return result;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.management.SystemProblemReportingMXBean#getSystemLoadAverage()
     */
    @Override
    public double[] getSystemLoadAverage() {
        double[] result = new double[3];
        // The native call writes up to result.length entries and returns a count, or a negative
        // value on failure.
        int retrieved = getSystemLoadAverage0(result, result.length);
        // Only a negative count resets the array; if fewer than three values come back, the
        // unfilled slots keep the Java default of 0.0.
        if (retrieved < 0) {
            // error case
            for (int i = 0; i < result.length; i++) {
                result[i] = -1;
            }
        }
        return result;
    }

    @Override
    public ObjectName getObjectName() {
        return sun.management.Util.newObjectName("sap.management:type=SystemProblemReporting");
    }

}
