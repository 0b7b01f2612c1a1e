package com.sap.jvm.management;

/**
 * This MXBean provides an interface for getting information about the current
 * KVM virtualization environment the JVM runs in.
 *
 */
public interface KVMVirtualizationMXBean extends VirtualizationMXBean{

   /**
    * @return Returns the total accumulated CPU time (user + system) across all CPUs. It returns -1 if the information
    * is not available. Else it is a String with format: 	<some number>s, e.g. "123.5s" -- uses non internationalized
    * formatting. The actual value of this property may lag up to one second for when running on a single CPU.
    */
   public String getHostTotalCPUTime();


   /**
    * @return Returns the number of memory pages recovered from persistent storage on the host in MByte. If the
    * information is not available it returns -1.
    */
   public long getHostPagedOutMemory();

   /**
    * @return Returns the number of memory pages written to persistent storage on the host in MByte.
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
    * @return Returns the number of physical CPUs on the host or -1 if the information is not available.
    */
   public long getHostNumberOfPhysicalCPUs();

   /**
    * @return Returns the host operating system and platform configuration information or null if the information is not
    * available.
    */
   public String getHostSystemInfo();

   /**
    * @return Returns the hostname of the host or null if the information is not available.
    */
   public String getHostName();

   /**
    * @return Returns how the host is used by virtualization or null if the information is not available.
    */
   public String getHostVirtProductInfo();

   /**
    * @return Returns the name of the virtualization vendor or null if the information is not available.
    */
   public String getHostVirtualizationVendor();


   /**
    * @return Returns the amount of physical memory allocated to the virtual system (guest) in MByte.
    */
   public long getGuestDomUPhysicalMemoryAllocatedToVirtualSystemMB();

   /**
    * @return Returns an integer indicating the speed limit of the virtual CPU or -1 if the information is not available.
    */
   public long getGuestDomUResourceProcessorLimit();

   /**
    * @return Returns the accumulated CPU time used by the virtual system (guest). All CPU's running under the virtual
    * host (VM) are included in the total value or null if the information is not available.
    */
   public String getGuestDomUTotalCPUTime();

   /**
    * @return Returns the internal identifier of the virtual system (guest) or null if the information is not available.
    */
   public String getGuestDomUUuid();

   /**
    * @return Returns the id of the virtual system (i.e PID).
    */
   public long getGuestDomUId();


}
