package com.sap.jvm.management;

import java.lang.management.PlatformManagedObject;

/**
 * This MXBean provides an interface for information about SAP JVM system
 * problems
 */
public interface SystemProblemReportingMXBean extends PlatformManagedObject {

    /** The name for this MBean */
    public static final String SYSTEM_PROBLEM_REPORTING_MBEAN_NAME = "sap.management:type=SystemProblemReporting";

    /**
     * @return The average time the VM spent in GC relative to VM and number of
     *         processors. <br>
     *         Is an array of 3 values for last minute, last 5 minutes and last
     *         15 minutes.
     */
    public double[] getGcWorkTimeRatio();

    /**
     * @return The average time the VM spent in full GC relative to VM and number
     *         of processors <br>
     *         Is an array of 3 values for last minute, last 5 minutes and last
     *         15 minutes.
     */
    public double[] getFullGcWorkTimeRatio();

    /**
     * @return The average system load for a minute, 5 minutes and 15 minutes.
     *         Values of -1 indicate that the system is not able to compute this
     *         value
     */
    public double[] getSystemLoadAverage();

}
