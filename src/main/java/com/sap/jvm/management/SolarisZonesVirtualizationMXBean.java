package com.sap.jvm.management;

/**
 * This MXBean provides an interface for getting information about the current
 * Solaris Virtualization environment the JVM runs in. This interface only
 * applies to Solaris systems.
 *
 */
public interface SolarisZonesVirtualizationMXBean extends VirtualizationMXBean{

    /**
     * Returns the zone name.
     *
     * @return the zone name <br>
     *         else it returns an empty string.
     */
    public String getZoneName();
}
