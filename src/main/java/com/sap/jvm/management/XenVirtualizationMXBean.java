package com.sap.jvm.management;

/**
 * This MXBean provides an interface for getting information about the current
 * Xen virtualization environment the JVM runs in. This interface only
 * applies if you are using Xen.</p>
 *
 */
public interface XenVirtualizationMXBean extends VirtualizationMXBean{

    /**
     * @return Returns the total accumulated CPU time (user + system) across all CPUs.
     */
    public String getHostTotalCPUTime();


    /**
     * @return Returns the number of memory pages recovered from persistent storage on the host in MByte.
     */
    public long getHostPagedOutMemory();

    /**
     * @return Returns the number of memory pages recovered from persistent storage on the host in MByte.
     */
    public long getHostPagedInMemory();

    /**
     * @return Returns the amount of virtual memory used on the host in MByte.
     */
    public long getHostUsedVirtualMemoryMB();

    /**
     * @return Returns the amount of virtual memory available on the host in MByte.
     */
    public long getHostFreeVirtualMemoryMB();

    /**
     * @return Returns the amount of memory allocated to the virtual servers on the host in MByte.
     */
    public long getHostMemoryAllocatedToVirtualServersMB();

    /**
     * @return Returns the number of physical CPUs on the host.
     */
    public long getHostNumberOfPhysicalCPUs();

    /**
     * @return Returns the host operating system and platform configuration information.
     */
    public String getHostSystemInfo();

    /**
     * @return Returns the hostname of the host.
     */
    public String getHostName();

    /**
     * @return Returns how the host is used by virtualization.
     */
    public String getHostVirtProductInfo();

    /**
     * @return Returns the name of the virtualization vendor.
     */
    public String getHostVirtualizationVendor();


    /**
     * @return Returns the amount of physical memory allocated to the virtual system (guest) in MByte.
     */
    public long getGuestDomUPhysicalMemoryAllocatedToVirtualSystemMB();

    /**
     * @return Returns the amount of physical memory allocated to the virtual system (guest) (dom0) in MByte.
     */
    public long getGuestDom0PhysicalMemoryAllocatedToVirtualSystemMB();

    /**
     * @return Returns an integer indicating the speed limit of the virtual CPU.
     */
    public long getGuestDomUResourceProcessorLimit();

    /**
     * @return Returns an integer indicating the speed limit of the virtual CPU (dom0).
     */
    public long getGuestDom0ResourceProcessorLimit();

    /**
     * @return Returns the accumulated CPU time used by the virtual system (guest). All CPU's running under the virtual
     * host (VM) are included in the total value.
     */
    public String getGuestDomUTotalCPUTime();

    /**
     * @return Returns the accumulated CPU time used by the virtual system (guest). All CPU's running under the virtual
     *  host (VM) are included in the total value.
     */
    public String getGuestDom0TotalCPUTime();

    /**
     * @return Returns the internal identifier of the virtual system (guest).
     */
    public String getGuestDomUUuid();

    /**
     * @return Returns the internal identifier of the virtual system (guest).
     */
    public String getGuestDom0Uuid();

    /**
     * @return Returns the id of the virtual system (i.e PID).
     */
    public long getGuestDomUId();

    /**
     * Returns the virtualization type (dom0/domU). For more information refer to the Xen documentation
     *
     * @return Returns the virtualization type (dom0/domU) <br>
     * 		   else it returns an empty string.
     */
    public String getXenVirtualizationType();
}
