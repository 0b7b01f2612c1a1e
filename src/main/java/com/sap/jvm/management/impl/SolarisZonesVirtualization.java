/*
 * Reports the Solaris zone name, read once when the class initializes, so the value never
 * refreshes; an absent Zone entry yields "".
 */
package com.sap.jvm.management.impl;

import com.sap.jvm.management.SolarisZonesVirtualizationMXBean;

import java.util.Map;

import javax.management.ObjectName;

public class SolarisZonesVirtualization implements SolarisZonesVirtualizationMXBean {
    private static String zoneName;
    static {
        Map<String,String> infoMap = VirtualizationMBeanProvider.getPlatformAttributes();
        zoneName = Util.getStringValue("Zone", infoMap, "");
    }

    @Override
    public String getVirtualizationPlatform() {
        return "Solaris Zones";
    }

    @Override
    public String getZoneName() {
        return zoneName;
    }

    @Override
    public ObjectName getObjectName() {
        return sun.management.Util.newObjectName("sap.management:type=Virtualization");
    }
}
