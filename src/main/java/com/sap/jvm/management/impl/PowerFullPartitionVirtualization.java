/*
 * Serves the Linux Power full partition MXBean from four LPAR fields. checkState refreshes them
 * together from the platform attributes, at most once per TIME_RESOLUTION milliseconds, before
 * each getter returns.
 */
package com.sap.jvm.management.impl;

import com.sap.jvm.management.PowerFullPartitionVirtualizationMXBean;

import java.util.Map;

import javax.management.ObjectName;

public class PowerFullPartitionVirtualization implements PowerFullPartitionVirtualizationMXBean {

	/**
	 * One-second interval: calls within 1,000 ms of the last refresh return cached values.
	 */
	public static final int TIME_RESOLUTION = 1000;
	private Map<String, String> infoMap;
	private long lastCheck = 0;
	
	/**
	 * Unset until the first checkState. A lastCheck of 0 makes the first getter call fill them,
	 * with an empty string and -1 as fallback arguments.
	 */
	private String lparType;
    private int lparLcpu;
    private int lparThreads;
    private int lparVcpu;    
    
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
		return "Linux Power full partition mode";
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
