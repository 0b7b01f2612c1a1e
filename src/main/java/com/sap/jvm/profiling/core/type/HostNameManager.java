package com.sap.jvm.profiling.core.type;

import java.io.PrintStream;

/**
 * Provides the hostnames resolved for IP addresses.
 *
 */
public interface HostNameManager {
    /**
     * Returns the hostname for the given IP address.
     *
     * @param address the IP address to return the hostname for
     * @return the hostname for the given IP address
     */
    public UTF8String getHostName(final IpAddress address);

    /**
     * Returns the number of resolved hostnames.
     *
     * @return the number of resolved hostnames
     */
    public int getNrOfHostNames();

    /**
     * Print all hostnames to the given stream.
     *
     * @param o
     *            the stream to print all hostnames to
     */
    public void print(final PrintStream o);
}
