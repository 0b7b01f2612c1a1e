package com.sap.jvm.management;

/**
 * This MXBean provides an interface for getting information about the current
 * Linux Power KVM Virtualization environment the JVM runs in. This interface only
 * applies to Linux Power KVM.
 *
 */
public interface PowerKVMVirtualizationMXBean extends VirtualizationMXBean {

	 /**
     * Returns the virtual machine type (shared/dedicated).
     *
     * @return the LPAR type (shared/dedicated) <br>
     *         else it returns an empty string.
     */
    public String getLParType();

    /**
     * Returns the number of logical CPUs available to the virtual machine.
     *
     * @return the number of logical CPUs available to the virtual machine. <br>
     *         else it returns -1.
     */
    public int getLParLcpu();
    
    /**
     * Returns the number of threads per processor available to the virtual machine.
     *
     * @return The returned value indicates the number of logical CPUs visible to the Linux system that are available per physical CPU.<br>
     *         else -1 is returned.
     */
    public int getLParThreads();

    /**
     * Returns the number of virtual CPUs in the guest.
     *
     * @return the number of virtual CPUs in the LPAR or -1 if the information is not available.
     */
    public int getLParVcpu();

}
