package com.sap.jvm.management;

import java.lang.management.PlatformManagedObject;

/**
 * This MXBean provides an interface for getting information about the current
 * virtualization environment the JVM runs in.
 *
 */
public interface VirtualizationMXBean extends PlatformManagedObject{

	/** The name for this MBean */
	public static final String PLATFORM_VIRTUALIZATION_MBEAN_NAME ="sap.management:type=Virtualization";

	/**
     * @return Returns a string representing the type of the virtualization platform. For example "PowerVM virtualization" in AIX system.
     */
    public String getVirtualizationPlatform();
}
