package com.sap.jvm.management;

/**
 * This MXBean provides an interface for getting information about the current
 * Linux Power Virtualization environment the JVM runs in. This interface only
 * applies to Linux Power Full Partition Mode.
 *
 */
public interface PowerFullPartitionVirtualizationMXBean extends VirtualizationMXBean {

	 /**
     * Returns the LPAR type (shared/dedicated).
     *
     * @return the LPAR type (shared/dedicated) <br>
     *         else it returns an empty string.
     */
    public String getLParType();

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

}
