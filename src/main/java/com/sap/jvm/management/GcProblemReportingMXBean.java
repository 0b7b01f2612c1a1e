package com.sap.jvm.management;

import java.lang.management.PlatformManagedObject;

/**
 * This MXBean provides an interface for information about SAP JVM GC problems
 */
public interface GcProblemReportingMXBean extends PlatformManagedObject {
    
	/** The name for this MBean */
    public static final String GC_PROBLEM_REPORTING_MBEAN_NAME ="sap.management:type=GcProblemReporting";
  
    /**
     * @return The average time the VM spent in concurrent GC relative to VM and number of processors. <br>
     *         Is an array of 3 values for last minute, last 5 minutes and last 15 minutes.
     */
    public double[] getConcurrentGcRatio();

    /**
     * @return The average time the VM spent in all GC relative to VM and number of processors <br>
     *         Is an array of 3 values for last minute, last 5 minutes and last 15 minutes.
     */
    public double[] getGcRatio();

    /**
     * @return The number of accumulated concurrent GC spinnings due to failed Java heap
     */
    public int[] getGcSpinningDueToJavaHeap();

    /**
     * @return The number of accumulated concurrent GC spinnings due to failed perm
     *         region
     */
    public int[] getGcSpinningDueToPermGen();
    
    /**
     * Gets the number of shortages of the java heap.
     * 
     * @return The number of garbage collections that went into a shortage of the java heap.<br>
     *         An array with last minute, last 5 minutes, last 15 minutes
     */
    public int[] getJavaHeapMemoryShortages();
    
    /**
     * Gets the number of shortages of the perm generation.
     * 
     * @return The number of garbage collections that went into a shortage of the perm generation.<br>
     *         An array with last minute, last 5 minutes, last 15 minutes
     */
    public int[] getPermGenMemoryShortages();
    
    /**
     * Gets the number of out of memory errors from the java heap.
     * 
     * @return The number of out of memory errors thrown from java heap.<br>
     *         An array with last minute, last 5 minutes, last 15 minutes
     */
    public int[] getOutOfMemoryErrorCount();
    
    /**
     * @return The amount of java heap in bytes that was left after last GC. The
     *         GC is a stop the world GC which empties the old generation. Returns
     *         0 if this information is not available.
     */
    public long getOldGenMemoryConsumptionAfterLastGc();
    
    /**
     * @return The amount of perm gen that was left in bytes. The
     *         GC is a stop the world GC which empties the perm generation. Returns
     *         0 if this information is not available.
     */
    public long getPermGenMemoryConsumptionAfterLastGc();
    
    /**
     * @return the maximal size of the old generation in bytes
     */
    public long getMaxOldGenSize();
    
    /**
     * @return the maximal size of the perm generation in bytes
     */
    public long getMaxPermGenSize();
    
    /**
     * Shows how much of the overall old gen area is still occupied after the last full GC.
     * @return The old generation memory consumption after last GC divided by the overall size of old gen, or 0 if
     * the overall size is 0 <br>
     * e.g.
     * If we have an overall old gen area of 3GB and the old generation still uses 2.9GB after
     * the last full GC, the value is about 0.97
     */
    public double getOldGenMemoryConsumptionAfterLastGcRatio();

    /**
     * Shows how much of the overall perm gen area is still occupied after the last full GC.
     * @return The perm gen memory consumption after last GC divided by the overall size of perm gen, or 0 if
     * the overall size is 0 <br>
     * e.g.
     * If we have an overall perm gen area of 3GB and the perm gen still uses 2.9GB after
     * the last full GC, the value is about 0.97
     */
    public double getPermGenMemoryConsumptionAfterLastGcRatio();
    
}
