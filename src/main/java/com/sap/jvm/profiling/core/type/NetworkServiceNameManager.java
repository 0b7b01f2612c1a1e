package com.sap.jvm.profiling.core.type;

import java.io.PrintStream;

/**
 * Provides the socket service names for TCP and UDP ports.
 *
 */
public interface NetworkServiceNameManager {
    /**
     * Returns the socket service name for the given port number.
     *
     * @param port
     *            the port number to return the service name for
     * @return the socket service name for the given port number
     */
    public String getTcpServiceName(final char port);

    /**
     * Returns the socket service name for the given port number.
     *
     * @param port
     *            the port number to return the service name for
     * @return the socket service name for the given port number
     */
    public String getUdpServiceName(final char port);

    /**
     * Returns the number of special socket services read for the dump file.
     *
     * @return the number of special socket services read for the dump file
     */
    public int getNrOfSpecialServices();

    /**
     * Print all stored socket services to the given stream.
     *
     * @param o
     *            the stream to print all socket services to
     */
    public void print(final PrintStream o);
}
