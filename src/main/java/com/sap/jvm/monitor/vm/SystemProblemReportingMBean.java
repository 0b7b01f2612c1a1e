package com.sap.jvm.monitor.vm;

/**
 * MBean for getting more precise information about problems during garbage
 * collections.
 */
@Deprecated
public interface SystemProblemReportingMBean {

    /** Fully qualified name of the JVM local MBean to be used via JMX. */
    public static final String SYSTEM_PROBLEM_REPORTING_MBEAN_NAME = "sap.management:type=SystemProblemReporting";

    /**
     * Gets a ratio that determines how much time the VM spends on garbage
     * collection. There is also an incremental time measurement given which
     * refers to the phases done in mutator phases.
     * Note that the array does not contain the percentage values.
     * 
     * @return array of the VM's GC current work time ratios starting with the
     *         most recent: [actual, incremental] both from system startup
     */
    public double[] getGcWorkTimeRatio();

    /**
     * Gets the ratio of full garbage collection time on total gc time. With the
     * current version, there will also be an incremental time measurement for
     * each phase triggered in mutator to bridge across. The array is filled as
     * follows: [actual, incremental] both from system startup. Note that the
     * array does not contain the percentage values.
     * 
     * @return array of the VM's current full-GC work time ratios starting with
     *         the most recent one
     */
    public double[] getFullGcWorkTimeRatio();

    /**
     * Gets the current 1/5/15 minutes system load values if supported by
     * operating system.
     * 
     * @return array of the current 1/5/15 minutes system load values
     */
    public double[] getSystemLoadAverage();
}
