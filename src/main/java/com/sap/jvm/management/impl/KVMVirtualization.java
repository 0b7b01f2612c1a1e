/*
 * Exposes KVM host and guest figures as MXBean attributes by copying entries of the platform
 * attributes map into typed fields. Each getter first calls checkState, which refetches the whole
 * map and reparses every field only when more than TIME_RESOLUTION milliseconds have passed since
 * the last refresh. A burst of getter calls therefore shares one fetch. The platform label needs
 * no data and skips the refresh.
 */
package com.sap.jvm.management.impl;

import com.sap.jvm.management.KVMVirtualizationMXBean;

import java.util.Map;

import javax.management.ObjectName;

public class KVMVirtualization implements KVMVirtualizationMXBean {

	/**
	 * Refresh interval in milliseconds. A call 3,000 ms after the last refresh gets cached values,
	 * and one 5,001 ms after triggers a new fetch. Exactly 5,000 ms still uses the cache because
	 * the test is strictly greater.
	 */
	public static final int TIME_RESOLUTION = 5000;
	private Map<String, String> infoMap;
	/**
	 * Starts at 0 so the first checkState call, with the current time far above 5,000, refreshes.
	 */
	private long lastCheck = 0;
	
	private String hostTotalCPUTime = null;
	/**
	 * The -1 and null initial values match the fallback arguments passed for the same fields in
	 * checkState.
	 */
	private long hostPagedOutMemory = -1;
	private long hostPagedInMemory = -1;
	private long hostUsedVirtualMemory = -1;
	private long hostFreeVirtualMemory = -1;
	private long hostMemoryAllocatedToVirtualServers = -1;
	private long hostNumberOfPhysicalCPUs = -1;
	private String hostSystemInfo = null;
	private String hostVirtProductInfo = null;
	private String hostVirtualizationVendor = null;
	private String hostName = null;
	private long domUPhysicalMemoryAllocatedToVirtualSystem = -1;
	private long domUResourceProcessorLimit = -1;
	private String domUTotalCPUTime = null;
	private long domUId = -1;
	private String domUUuid = null;

	/**
	 * Synchronized so two threads that both see an expired interval do not refresh at once. The
	 * timestamp is set before fetching, so a fetch that throws still holds off further attempts
	 * until the interval passes again.
	 */
	private synchronized void checkState() {
		long actTime = System.currentTimeMillis();
		if ((actTime - lastCheck) > TIME_RESOLUTION) {
			lastCheck = actTime;
			// The map is replaced and every field reparsed in one pass, so all cached values come
			// from the same fetch.
			infoMap = VirtualizationMBeanProvider.getPlatformAttributes();
			hostTotalCPUTime = Util.getStringValue("HOST_TotalCPUTime", infoMap, null);
			hostPagedOutMemory = Util.getLongValue("HOST_PagedOutMemory", infoMap, -1);
			hostPagedInMemory = Util.getLongValue("HOST_PagedInMemory", infoMap, -1);
			hostUsedVirtualMemory = Util.getLongValue("HOST_UsedVirtualMemoryMB", infoMap, -1);
			hostFreeVirtualMemory = Util.getLongValue("HOST_FreeVirtualMemoryMB", infoMap, -1);
			hostMemoryAllocatedToVirtualServers = Util.getLongValue("HOST_MemoryAllocatedToVirtualServersMB", infoMap, -1);
			hostNumberOfPhysicalCPUs = Util.getLongValue("HOST_NumberOfPhysicalCPUs", infoMap, -1);
			hostSystemInfo = Util.getStringValue("HOST_HostSystemInfo", infoMap, null);
			hostVirtProductInfo = Util.getStringValue("HOST_VirtProductInfo", infoMap, null);
			hostVirtualizationVendor = Util.getStringValue("HOST_VirtualizationVendor", infoMap, null);
			hostName = Util.getStringValue("HOST_HostName", infoMap, null);
			domUPhysicalMemoryAllocatedToVirtualSystem = Util.getLongValue("VM_domU_PhysicalMemoryAllocatedToVirtualSystemMB", infoMap, -1);
			domUResourceProcessorLimit = Util.getLongValue("VM_domU_ResourceProcessorLimit", infoMap, -1);
			domUTotalCPUTime = Util.getStringValue("VM_domU_TotalCPUTime", infoMap, null);
			domUId = Util.getLongValue("VM_domU_Id", infoMap, -1);
			domUUuid = Util.getStringValue("VM_domU_Uuid", infoMap, null);
		}
	}


	@Override
	public String getHostTotalCPUTime() {
		// Every host and guest getter follows this pattern: refresh if stale, then return the
		// cached field.
		checkState();
		return hostTotalCPUTime;
	}

	@Override
	public long getHostPagedOutMemory() {
		checkState();
		return hostPagedOutMemory;
	}

	@Override
	public long getHostPagedInMemory() {
		checkState();
		return hostPagedInMemory;
	}

	@Override
	public long getHostUsedVirtualMemoryMB() {
		checkState();
		return hostUsedVirtualMemory;
	}

	@Override
	public long getHostFreeVirtualMemoryMB() {
		checkState();
		return hostFreeVirtualMemory;
	}

	@Override
	public long getHostMemoryAllocatedToVirtualServersMB() {
		checkState();
		return hostMemoryAllocatedToVirtualServers;
	}

	@Override
	public long getHostNumberOfPhysicalCPUs() {
		checkState();
		return hostNumberOfPhysicalCPUs;
	}

	@Override
	public String getHostSystemInfo() {
		checkState();
		return hostSystemInfo;
	}

	@Override
	public String getHostName() {
		checkState();
		return hostName;
	}

	@Override
	public String getHostVirtProductInfo() {
		checkState();
		return hostVirtProductInfo;
	}

	@Override
	public String getHostVirtualizationVendor() {
		checkState();
		return hostVirtualizationVendor;
	}

	@Override
	public long getGuestDomUPhysicalMemoryAllocatedToVirtualSystemMB() {
		checkState();
		return domUPhysicalMemoryAllocatedToVirtualSystem;
	}

	@Override
	public long getGuestDomUResourceProcessorLimit() {
		checkState();
		return domUResourceProcessorLimit;
	}

	@Override
	public String getGuestDomUTotalCPUTime() {
		checkState();
		return domUTotalCPUTime;
	}

	@Override
	public String getGuestDomUUuid() {
		checkState();
		return domUUuid;
	}

	@Override
	public long getGuestDomUId() {
		checkState();
		return domUId;
	}

	@Override
	public String getVirtualizationPlatform() {
		// Constant label, returned without a refresh.
		return "KVM";
	}

	@Override
	public ObjectName getObjectName() {
	    // Uses the same platform virtualization name as the other virtualization beans in this
	    // package.
	    return sun.management.Util.newObjectName(PLATFORM_VIRTUALIZATION_MBEAN_NAME);
	}
}
