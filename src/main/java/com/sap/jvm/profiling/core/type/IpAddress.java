package com.sap.jvm.profiling.core.type;

import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Interface for all kinds of IP address objects.
 *
 */
public interface IpAddress {
    /**
     * Checks if the ip address is a v4 address.
     *
     * @return true iff the ip address is a v4 address
     */
    public boolean isIPv4();

    /**
     * Checks if the ip address is a v6 address.
     *
     * @return true iff the ip address is a v6 address
     */
    public boolean isIPv6();

    /**
     * Returns a string representation of this IP address.
     *
     * @return a string representation of this IP address
     */
    public String getAddress();

    /**
     * Writes this IP address to the given resource writer.
     *
     * @param writer the resource writer the address is written to
     * @throws IOException if writing the address fails
     */
    public void write(final ResourceWriter writer) throws IOException;

    /**
     * Returns the hostname for this IP address.
     *
     * @return the hostname for this IP address
     */
    public String getHostname();
}
