package com.sap.jvm.management;

/**
 * This MXBean provides an interface for getting information about the current
 * vSphere VMWare virtualization environment the JVM runs in. This interface only
 * applies if you are using VMWare.
 */
public interface VSphereVirtualizationMXBean extends VirtualizationMXBean {

	/**
     * Returns the processor speed of the ESX.
     *
     * @return VMWARE: Speed of the ESX system's physical CPU in MHz. <br>
     * else -1 is returned.
     */
    public long getHostProcessorSpeedMHz();

    /**
     * Returns the the upper limit of CPU for the virtual machine of the ESX.
     *
     * @return VMWARE: The upper limit of CPU for the virtual machine. <br>
     * else -1 is returned.
     */
    public long getCpuLimitMHz();

    /**
     * Returns the CPU reservation.
     *
     * @return VMWARE: Returns the guaranteed available physical CPU for the virtual machine. <br>
     * else -1 is returned.
     */
    public long getCpuReservationMHz();

    /**
     * Returns the relative CPU activity.
     *
     * @return VMWARE: Returns the relative CPU activity level for the virtual machine. <br>
     * else -1 is returned.
     */
    public long getCpuShares();

    /**
     * Returns the the number of clock tics not available for the virtual machine.
     *
     * @return VMWARE: Returns the number of clock tics not available for the VM because they were taken by the hypervisor.<br>
     * This is idle time not spent in the guest, even when there was work to run in the guest.<br>
     *  Virtual machine: milliseconds; host: tics
     * else -1 is returned.
     */
    public long getCpuStolenMs();

    /**
     * Returns the amount of time this resource pool's Virtual Machines have been active.
     *
     * @return VMWARE: Returns the the amount of time this resource pool's VMs have been active.<br>
     * Virtual machine: milliseconds; host: tics
     * else -1 is returned.
     */
    public long getCpuUsedMs();

    /**
     * Returns the amount of real time elapsed on the host.
     *
     * @return VMWARE: Returns the the amount of real time elapsed on the host.<br>
     * Virtual machine: usec; host: sec
     * else -1 is returned.
     */
    public long getCpuElapsedMs();

    /**
     * Returns the minimum amount of machine memory that a VM is guaranteed.
     *
     * @return VMWARE: Returns the minimum amount of machine memory that VM is guaranteed.
     * else -1 is returned.
     */
    public long getMemoryReservationMB();

    /**
     * Returns the maximum limit of how much machine memory a VM can allocate.
     *
     * @return VMWARE: Returns the maximum limit of how much machine memory a VM can allocate.
     * else -1 is returned.
     */
    public long getMemoryLimitMB();

    /**
     * Returns the amount of machine memory allocated as a proportion of total memory allocated.
     *
     * @return VMWARE: Returns the amount of machine memory allocated as a proportion of total memory allocated.
     * else -1 is returned.
     */
    public long getMemoryShares();

    /**
     * Returns the total amount of memory mapped to the resource pool.
     *
     * @return VMWARE: Returns the total amount of memory mapped to the resource pool.
     * else -1 is returned.
     */
    public long getMemoryMappedMB();

    /**
     * Returns the total amount of memory actively used.
     *
     * @return VMWARE: Returns the total amount of memory actively used.
     * else -1 is returned.
     */
    public long getMemoryActiveMB();

    /**
     * Returns the total amount of overhead memory associated with this resource pool.
     *
     * @return VMWARE: Returns the total amount of overhead memory associated with this resource pool.
     * else -1 is returned.
     */
    public long getMemoryOverheadMB();

    /**
     * Returns the total amount of machine memory reclaimed from VMs in the resource pool due to ballooning.
     *
     * @return VMWARE: Returns the total amount of machine memory reclaimed from VMs
     * in the resource pool due to ballooning.
     * else -1 is returned.
     */
    public long getMemoryBalloonedMB();

    /**
     * Returns the total amount of machine memory swapped to a swap area on disk.
     *
     * @return VMWARE: Returns the total amount of machine memory swapped to a swap area on disk.
     * else -1 is returned.
     */
    public long getMemorySwappedMB();

    /**
     * Returns the total amount of shared VM memory in the resource pool.
     *
     * @return VMWARE: Returns the total amount of shared VM memory in the resource pool.
     * else -1 is returned.
     */
    public long getMemorySharedMB();

    /**
     * Returns the total amount of machine memory saved as a result of sharing between VMs.
     *
     * @return VMWARE: Returns the total amount of machine memory saved as a result of sharing between VMs.
     * else -1 is returned.
     */
    public long getMemorySharedSavedMB();

    /**
     * Returns the total amount of machine memory used by all VMs in the resource pool.
     *
     * @return VMWARE: Returns the total amount of machine memory used by all VMs in the resource pool.
     * else -1 is returned.
     */
    public long getMemoryUsedMB();

    /**
     * Returns the target size for VM balloon driver.
     *
     * @return VMWARE: Returns the target size for VM balloon driver.
     * else -1 is returned.
     */
    public long getMemoryTargetSizeMB();

    /**
     * Returns the the number of physical CPU cores for the host.
     *
     * @return VMWARE: Returns the the number of physical CPU cores for the host.
     * else -1 is returned.
     */
    public long getHostNumCpuCores();

    /**
     * Returns the amount of physical memory swapped to disk for the host.
     *
     * @return VMWARE: Returns the amount of physical memory swapped to disk for the host.
     * else -1 is returned.
     */
    public long getHostMemSwappedMB();

    /**
     * Returns the amount of shared memory for the host.
     *
     * @return VMWARE: Returns the amount of shared memory for the host.
     * else -1 is returned.
     */
    public long getHostMemSharedMB();

    /**
     * Returns the amount of used memory for the host.
     *
     * @return VMWARE: Returns the amount of used memory for the host.
     * else -1 is returned.
     */
    public long getHostMemUsedMB();

    /**
     * Returns the amount of physical memory for the host.
     *
     * @return VMWARE: Returns the amount of physical memory for the host.
     * else -1 is returned.
     */
    public long getHostMemPhysMB();

    /**
     * Returns the amount of physical free memory for the host.
     *
     * @return VMWARE: Returns the amount of free physical memory for the host.
     * else -1 is returned.
     */
    public long getHostMemPhysFreeMB();

    /**
     * Returns the memory used by Service Console.</p>
     * Service Console is a Linux operating system you can use for host administrator applications.
     *
     * @return VMWARE: Returns the memory used by Service Console. If the service console is a host administrator application it is a Linux operating system
     * else -1 is returned.
     */
    public long getHostMemKernOvhdMB();

    /**
     * Returns the memory used by Service Console.</p>
     * Physical memory usable by the service console.
     *
     * @return VMWARE: Memory used by Service Console. Physical memory usable by the service console.
     * else -1 is returned.
     */
    public long getHostMemMappedMB();

    /**
     * Returns the memory used by Service Console.</p>
     * Physical memory managed by the VMKernel. This does not include memory allocated
     * for the VMKernel itself, or the service console VMKernel.
     *
     * @return VMWARE: Memory used by Service Console. Physical memory managed by the VMKernel.
     * else -1 is returned.
     */
    public long getHostMemUnmappedMB();

    /**
     * Returns the namespace in a vCenter or Virtual Center Server system.
     *
     * @return VMWARE: Returns the namespace in a vCenter or Virtual Center Server system.<br>
     * else null is returned.
     */
    public String getResourcePoolPath();

    /**
     * Returns the CPU utilization av60 (1 min average).
     *
     * @return VMWARE: Returns the CPU utilization av60 (1 min average).<br>
     * else -1 is returned.
     */
    public float getCpuUtilization060();

    /**
     * Returns the CPU utilization av300 (5 min average).
     *
     * @return VMWARE: Returns the CPU utilization av300 (5 min average).<br>
     * else -1 is returned.
     */
    public float getCpuUtilization300();

    /**
     * Returns the CPU utilization av900 (15 min average).
     *
     * @return VMWARE: Returns the CPU utilization av900 (15 min average).<br>
     * else -1 is returned.
     */
    public float getCpuUtilization900();

}
