/*
 * Exposes Xen host, dom0 and domU metrics as an MXBean by caching values from the attribute map
 * returned by VirtualizationMBeanProvider.getPlatformAttributes. Each metric getter first calls
 * checkState, which reloads the whole map and refills every cached field when more than
 * TIME_RESOLUTION milliseconds have passed, and then returns its field. Long fields start at -1
 * and String fields start at null, and the same values are passed as defaults to the Util lookups.
 * getVirtualizationPlatform and getObjectName return constants and never trigger a reload.
 */
package com.sap.jvm.management.impl;

import com.sap.jvm.management.XenVirtualizationMXBean;

import java.util.Map;

import javax.management.ObjectName;

/**
 * Xen Virtualization Management implementation
 */
public class XenVirtualization implements XenVirtualizationMXBean {

  /** Time interval, after which the values will be reloaded from the system. */
  public static final int TIME_RESOLUTION = 5000; // miliseconds

  /** Attributes Map. */
  private Map<String, String>infoMap;

  /** Timestamp of last check. */
  private long lastCheck = 0;

  /** Host total cpu time. */
  private String hostTotalCPUTime = null;

  /** The memory that has been paged out to the paging space. */
  private long hostPagedOutMemory = -1;

  /** The memory that has been paged in from the paging space. */
  private long hostPagedInMemory = -1;

  /**
   * Filled from the HOST_UsedVirtualMemoryMB attribute; stays -1 until the first refresh.
   */
  private long hostUsedVirtualMemory = -1;

  /**
   * Filled from the HOST_FreeVirtualMemoryMB attribute; stays -1 until the first refresh.
   */
  private long hostFreeVirtualMemory = -1;

  /** The memory that is allocated to the virtual servers. */
  private long hostMemoryAllocatedToVirtualServers = -1;

  /** The number of physical CPUs used. */
  private long hostNumberOfPhysicalCPUs = -1;

  /**  Host info */
  private String hostSystemInfo = null;
  /**
   * These host strings are read from HOST_-prefixed attributes and stay null until checkState has
   * run.
   */
  private String hostVirtProductInfo = null;
  private String hostVirtualizationVendor = null;
  private String hostName = null;


  /**  VM_domU info */
  private long domUPhysicalMemoryAllocatedToVirtualSystem = -1;
  /**
   * The domU fields come from attributes prefixed VM_domU_, which the dom0 fields mirror with the
   * VM_dom0_ prefix.
   */
  private long domUResourceProcessorLimit = -1;
  private String domUTotalCPUTime = null;
  private long domUId = -1;

  private String domUUuid = null;

  /**  VM_dom0 info */
  private long dom0PhysicalMemoryAllocatedToVirtualSystem = -1;
  private long dom0ResourceProcessorLimit = -1;
  private String dom0TotalCPUTime = null;
  private String dom0Uuid = null;
  
  /**
   * Read from the XEN_MODE attribute.
   */
  private String xenVirtualizationType = null;



  /**
   * sets the attributes map and the fields from the attributes map.
   */
  private synchronized void checkState() {
    // The method is synchronized, so concurrent callers cannot run two reloads at once or see
    // lastCheck half-updated.
    long actTime = System.currentTimeMillis();
    // The test is strictly greater than 5000. lastCheck starts at 0, so the first call always
    // reloads. After a reload at time T, calls up to T+5000 reuse the cache, and a call at T+5001
    // reloads.
    if (actTime - lastCheck > TIME_RESOLUTION) {
      // The timestamp is set before the fetch, so the next reload waits a full interval even if
      // this one yields no data.
      lastCheck = actTime;
      // This can be null when the native bytes cannot be read, and every lookup below receives
      // that same map.
      infoMap = VirtualizationMBeanProvider.getPlatformAttributes();

      // Every field is overwritten on each reload, so a key that disappears reverts its field to
      // the default rather than keeping a stale value.
      hostTotalCPUTime = Util.getStringValue("HOST_TotalCPUTime", infoMap, null);
      hostPagedOutMemory = Util.getLongValue("HOST_PagedOutMemory",infoMap, -1);
      hostPagedInMemory = Util.getLongValue("HOST_PagedInMemory", infoMap, -1);
      hostUsedVirtualMemory = Util.getLongValue("HOST_UsedVirtualMemoryMB", infoMap, -1);
      hostFreeVirtualMemory = Util.getLongValue("HOST_FreeVirtualMemoryMB", infoMap, -1);
      hostMemoryAllocatedToVirtualServers = Util.getLongValue("HOST_MemoryAllocatedToVirtualServersMB", infoMap, -1);
      hostNumberOfPhysicalCPUs = Util.getLongValue("HOST_NumberOfPhysicalCPUs", infoMap, -1);
      hostSystemInfo = Util.getStringValue("HOST_HostSystemInfo", infoMap, null);
      hostVirtProductInfo = Util.getStringValue("HOST_VirtProductInfo", infoMap, null);
      hostVirtualizationVendor = Util.getStringValue("HOST_VirtualizationVendor", infoMap, null);
      hostName = Util.getStringValue("HOST_HostName", infoMap, null);


      // Memory keys end in MB, matching the MB suffix on the corresponding getter names.
      domUPhysicalMemoryAllocatedToVirtualSystem = Util.getLongValue("VM_domU_PhysicalMemoryAllocatedToVirtualSystemMB", infoMap,-1);
      domUResourceProcessorLimit = Util.getLongValue("VM_domU_ResourceProcessorLimit", infoMap,-1);
      domUTotalCPUTime = Util.getStringValue("VM_domU_TotalCPUTime", infoMap, null);
      domUId = Util.getLongValue("VM_domU_Id", infoMap, -1);
      domUUuid = Util.getStringValue("VM_domU_Uuid", infoMap, null);

      dom0PhysicalMemoryAllocatedToVirtualSystem = Util.getLongValue("VM_dom0_PhysicalMemoryAllocatedToVirtualSystemMB", infoMap,-1);
      dom0ResourceProcessorLimit = Util.getLongValue("VM_dom0_ResourceProcessorLimit", infoMap,-1);
      dom0TotalCPUTime = Util.getStringValue("VM_dom0_TotalCPUTime", infoMap, null);
      dom0Uuid = Util.getStringValue("VM_dom0_Uuid", infoMap, null);
      
      xenVirtualizationType = Util.getStringValue("XEN_MODE", infoMap, null);
    }
  }


 /**
  * {@inheritDoc}
  */
  public String getHostTotalCPUTime() {
    // Every metric getter follows this pattern: refresh if the cache is stale, then return the
    // cached field.
    checkState();
    return hostTotalCPUTime;
  }


 /**
  * {@inheritDoc}
  */
  public long getHostPagedOutMemory() {
    checkState();
    return hostPagedOutMemory;
  }


 /**
  * {@inheritDoc}
  */
  public long getHostPagedInMemory() {
    checkState();
    return hostPagedInMemory;
  }

  /**
   * {@inheritDoc}
   */
  public long getHostUsedVirtualMemoryMB() {
    checkState();
    return hostUsedVirtualMemory;
  }

  /**
   * {@inheritDoc}
   */
  public long getHostFreeVirtualMemoryMB() {
    checkState();
    return hostFreeVirtualMemory;
  }


 /**
  * {@inheritDoc}
  */
  public long getHostMemoryAllocatedToVirtualServersMB() {
    checkState();
    return hostMemoryAllocatedToVirtualServers;
  }


 /**
  * {@inheritDoc}
  */
  public long getHostNumberOfPhysicalCPUs() {
    checkState();
    return hostNumberOfPhysicalCPUs;
  }

 /**
  * {@inheritDoc}
  */
  public String getHostSystemInfo() {
    checkState();
    return hostSystemInfo;
  }

 /**
  * {@inheritDoc}
  */
  public String getHostName(){
    checkState();
    return hostName;
  }

 /**
  * {@inheritDoc}
  */
  public String getHostVirtProductInfo() {
    checkState();
    return hostVirtProductInfo;
  }

 /**
  * {@inheritDoc}
  */
  public String getHostVirtualizationVendor() {
    checkState();
    return hostVirtualizationVendor;
  }


 /**
  * {@inheritDoc}
  */
  public long getGuestDomUPhysicalMemoryAllocatedToVirtualSystemMB() {
    checkState();
    return domUPhysicalMemoryAllocatedToVirtualSystem;
  }


 /**
  * {@inheritDoc}
  */
 public long getGuestDom0PhysicalMemoryAllocatedToVirtualSystemMB() {
   checkState();
   return dom0PhysicalMemoryAllocatedToVirtualSystem;
 }


 /**
  * {@inheritDoc}
  */
  public long getGuestDomUResourceProcessorLimit() {
    checkState();
    return domUResourceProcessorLimit;
  }


 /**
  * {@inheritDoc}
  */
  public long getGuestDom0ResourceProcessorLimit() {
    checkState();
    return dom0ResourceProcessorLimit;
  }


 /**
  * {@inheritDoc}
  */
  public String getGuestDomUTotalCPUTime() {
    checkState();
    return domUTotalCPUTime;
  }


 /**
  * {@inheritDoc}
  */
 public String getGuestDom0TotalCPUTime() {
   checkState();
   return dom0TotalCPUTime;
 }

 /**
  * {@inheritDoc}
  */
 public String getGuestDomUUuid() {
   checkState();
   return domUUuid;
 }

 /**
  * {@inheritDoc}
  */
 public String getGuestDom0Uuid() {
   checkState();
   return dom0Uuid;
 }

 /**
  * {@inheritDoc}
  */
 public long getGuestDomUId() {
   checkState();
   return domUId;
 }

 /**
  * {@inheritDoc}
  */
 public String getXenVirtualizationType(){
   checkState();
   return xenVirtualizationType;
 }

 /**
  * {@inheritDoc}
  */
  public String getVirtualizationPlatform() {
    // The returned constant is the same key the provider uses to choose this class, and no refresh
    // is needed.
    return VirtualizationMBeanProvider.VIRTUALIZATION_PLATFORM_XEN;
  }

  /**
   * {@inheritDoc}
   */
  public ObjectName getObjectName() {
    // The ObjectName is the same one the provider's fallback bean uses, so the bean is registered
    // under one name whichever platform is detected.
    return sun.management.Util.newObjectName("sap.management:type=Virtualization");
  }

}
