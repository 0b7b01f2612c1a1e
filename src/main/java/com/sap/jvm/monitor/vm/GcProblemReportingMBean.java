package com.sap.jvm.monitor.vm;

/**
 * MBean for getting more precise information about problems during garbage
 * collections.
 */
@Deprecated
public interface GcProblemReportingMBean {

    /** Fully qualified name of the JVM local MBean to be used via JMX. */
    public static final String GC_PROBLEM_REPORTING_MBEAN_NAME = "sap.management:type=GcProblemReporting";

    /**
     * Gets the ratio of total time spent on garbage collection to the overall
     * run time. Note that the array does not contain the percentage values, but
     * the values as fraction.
     * 
     * @return array of the VM's "gcTime/totalTime" ratios starting with the
     *         most recent one
     */
    public double[] getGcRatio();

    /**
     * Gets the ratio of concurrent garbage collection time on total gc time.
     * Note that the array does not contain the percentage values, but the
     * values as fraction.
     * 
     * @return array of the VM's "gcTime/totalTime" ratios starting with the
     *         most recent one
     */
    public double[] getConcurrentGcRatio();

    /**
     * Back up last <i>n</i> garbage collections in a FIFO cache and provide the
     * volume of spinning in this timeframe. <code>spinningDueToJavaHeap</code>
     * = [ spinningThreadTimeInMicrosecos_t=0, ... ,
     * spinningThreadTimeInMicrosecos_t=n} ]. Duration can be calculated by two
     * subsequent calls and delta of the return values. The picture with
     * pressure is completed by {@link #getJavaHeapMemoryShortages()}.
     * 
     * @return return the cumulated time spinning in milliseconds of the last
     *         <i>n</i> executed java heap gc's or overflows
     */
    public int[] getGcSpinningDueToJavaHeap();

    /**
     * Cumulates garbage collection time spinning due to the PermGen heap usage
     * (time threads are waiting for the garbage collections for the last n
     * garbage collections).
     * 
     * @return return the cumulated time spinning in microsconds per triggered
     *         perm gen gc
     */
    public int[] getGcSpinningDueToPermGen();

    /**
     * Returns the amount of non-GC memory allocations which failed because of a
     * lack of memory (or because of disk space) in the old generation. Over
     * time, the GC can calculate when next non-GC memory allocation requests
     * will fail and can act appropriately to try to avoid failing the
     * allocations up to that time, e.g. by triggering a full GC in its own way.
     * 
     * @return array of int cells, with the latest entry at index 0
     */
    public int[] getJavaHeapMemoryShortages();

    /**
     * Returns the amount of non-GC memory allocations which failed because of a
     * lack of memory (or because of disk space) in the PermGen generation. Over
     * time, the GC can calculate when next non-GC memory allocation requests
     * will fail and can act appropriately to try to avoid failing the
     * allocations up to that time, e.g. by triggering a full GC in its own way.
     * 
     * @return array of int cells, with the latest entry at index 0
     */
    public int[] getPermGenMemoryShortages();

    /**
     * Gets the number of OutOfMemoryErrors since startup of the VM.
     * 
     * @return number of OutOfMemoryErrors
     */
    public int[] getOutOfMemoryErrorCount();

    /**
     * Returns the heap size of the last freed generation after the GC (in
     * bytes) which indicates (in combination with {@link #getMaxOldGenSize()})
     * the amount of memory that is used in the <code>old(Tenured)</code> gen
     * generation of the GC.
     * 
     * @return heap size of the last freed generation after the GC (in bytes)
     */
    public long getOldGenMemoryConsumptionAfterLastGc();

    /**
     * Returns the heap size of the perm gen generation after the GC (in bytes)
     * which indicates (in combination with {@link #getMaxPermGenSize()}), the
     * amount of memory that is used in the perm gen generation of the GC.
     * 
     * @return heap size of the perm gen generation after the GC (in bytes)
     */
    public long getPermGenMemoryConsumptionAfterLastGc();

    /**
     * Only if gc based on generations is used. Returns the maximum amount of
     * memory currently available in the last freed generation (in bytes). It
     * might be zero if the maximum amount of memory in the last freed
     * generation cannot be determined.
     * 
     * @return the maximum amount of memory currently available in the last
     *         freed generation (in bytes)
     */
    public long getMaxOldGenSize();

    /**
     * Only if gc based on generations is used. Returns the maximum amount of
     * memory currently available in the perm gen generation (in bytes). It
     * might be zero if the maximum amount of memory in the perm gen generation
     * cannot be determined.
     * 
     * @return the maximum amount of memory currently available in the perm gen
     *         generation (in bytes)
     */
    public long getMaxPermGenSize();

    /**
     * @return 1.0 means 100%. There is no default - MaxOldGenSize must be set
     */
    public double getOldGenMemoryConsumptionAfterLastGcRatio();

    /**
     * @return 1.0 means 100%. There is no default - MaxPermGenSize must be set
     */
    public double getPermGenMemoryConsumptionAfterLastGcRatio();
}
