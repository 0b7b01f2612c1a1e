/*
 * Serves the Linux PowerKVM MXBean with the same attribute keys, interval and caching as the full
 * partition bean, differing only in the platform label it reports.
 */
package com.sap.jvm.management.impl;

import com.sap.jvm.management.PowerKVMVirtualizationMXBean;

import java.util.Map;

import javax.management.ObjectName;

public class PowerKVMVirtualization implements PowerKVMVirtualizationMXBean {

	public static final int TIME_RESOLUTION = 1000;
	private Map<String, String> infoMap;
	private long lastCheck = 0;
	
	private String lparType;
    private int lparLcpu;
    private int lparThreads;
    private int lparVcpu;
    
	/**
	 * Synchronized time check. With lastCheck at 10,000 ms, a call at 10,800 keeps the cached
	 * fields, and one at 11,001 refetches the map and reparses all four values.
	 */
	private synchronized void checkState() {
		long actTime = System.currentTimeMillis();
		if ((actTime - lastCheck) > TIME_RESOLUTION) {
			lastCheck = actTime;
			infoMap = VirtualizationMBeanProvider.getPlatformAttributes();
			lparType = Util.getStringValue("LPAR_type", infoMap, "");
			lparLcpu = Util.getIntValue("LPAR_lcpu", infoMap, -1);
			lparThreads = Util.getIntValue("LPAR_threads", infoMap, -1);
			lparVcpu = Util.getIntValue("LPAR_vcpu", infoMap, -1);
		}
	}

	@Override
	public String getVirtualizationPlatform() {
		// Fixed label returned without a refresh.
		return "Linux PowerKVM";
	}

	@Override
	public String getLParType() {
		checkState();
		return lparType;
	}

	@Override
	public int getLParLcpu() {
		checkState();
		return lparLcpu;
	}

	@Override
	public int getLParThreads() {
		checkState();
		return lparThreads;
	}

	@Override
	public int getLParVcpu() {
		checkState();
		return lparVcpu;
	}

	@Override
	public ObjectName getObjectName() {
	    return sun.management.Util.newObjectName(PLATFORM_VIRTUALIZATION_MBEAN_NAME);
	}

}
