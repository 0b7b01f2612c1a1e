package com.sap.jvm.management;

/**
 * This MXBean provides an interface for getting information about the current
 * Linux Power Virtualization environment the JVM runs in. This interface only
 * applies to Linux Power systems.
 *
 */
public interface PowerLinuxVirtualizationMXBean extends VirtualizationMXBean{

    /**
     * Returns the LPAR type (shared/dedicated).
     *
     * @return the LPAR type (shared/dedicated) <br>
     *         else it returns an empty string.
     */
    public String getLParType();

    /**
     * Returns the shared processor mode (capped/uncapped/donating).
     *
     * @return the LPAR mode <br>
     *         else it returns an empty string.
     */
    public String getLParMode();
    
    /**
     * Returns the entitled processing capacity of the LPAR.
     *
     * @return Entitlement for this logical partition in units of 1/100 CPU. <br>
     *         else it returns -1.
     */
    public float getLParEntitlement();

    /**
     * Returns the number of logical CPUs in the LPAR.
     *
     * @return the number of logical CPUs in the LPAR.<br>
     *         else it returns -1.
     */
    public int getLParLcpu();
    
    /**
     * Returns the number of threads per processor in the LPAR.
     *
     * @return The returned value indicates the number of logical CPUs per physical CPU. These CPUs are visible to the Linux system <br>
     *         else -1 is returned.
     */
    public int getLParThreads();

    /**
     * Returns the number of virtual CPUs in the LPAR.
     *
     * @return the number of virtual CPUs in the LPAR. Each virtual CPU has also a physical CPU volume <br>
     *         else -1 is returned.
     */
    public int getLParVcpu();

    /**
     * Returns the shared pool ID of the LPAR.
     *
     * @return the ID of the shared pool to which the LPAR belongs as hexadecimal number <br>
     *         else -1 is returned.
     */
    public int getSharedPoolId();

    /**
     * Returns the shared pool Virtual Processor Capacity Weight.
     *
     * @return the Unallocated Variable Processor Capacity Weight of the shared pool to which the partition belongs <br>
     *         else -1 is returned.
     */
    public int getSharedPoolVarProcCapacityWeight();
    
    /**
     * Returns the Physical CPU Units of the shared pool to which this LPAR belongs.
     *
     * @return the Physical CPU Units of the shared pool to which this LPAR belongs <br>
     *         else -1 is returned.
     */
    public float getSharedPoolPhysCpusPool();
    
}
