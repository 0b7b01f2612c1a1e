package com.sap.jvm.monitor.vm;

/**
 * Per-thread I/O counters. The byte counters may return -1 when the platform does not implement
 * them, so check each value before summing or taking differences. The deprecated network methods
 * have getNetworkBytesWritten and getNetworkBytesRead as their replacements.
 */
public interface ThreadIoInfo {

    /**
     * Gets the number of bytes read from files.
     *
     * @return Number of bytes read from files or -1, if not implemented.
     */
    public long getFileBytesRead();

    /**
     * Gets the number of bytes written to files.
     *
     * @return Number of bytes written to files or -1, if not implemented.
     */
    public long getFileBytesWritten();

    /**
     * Gets the number of bytes read from the network.
     *
     * @return Number of bytes read from the network or -1, if not implemented.
     */
    public long getNetworkBytesRead();

    /**
     * Gets the number of bytes written to the network.
     *
     * @return Number of bytes written to the network or -1, if not implemented.
     */
    public long getNetworkBytesWritten();

    /**
     * Gets the number of bytes read from other I/O methods.
     *
     * @return Number of bytes read from other I/O methods or -1, if not implemented.
     */
    public long getOtherBytesRead();

    /**
     * Gets the number of bytes written by other I/O methods.
     *
     * @return Number of bytes written by other I/O methods or -1, if not implemented.
     */
    public long getOtherBytesWritten();


    /**
     * Gets the number of files opened.
     *
     * @return the number of files opened.
     */
    public long getNumberOfFilesOpened();

    /**
     * Gets the number of filed still open.
     *
     * @return the number of filed still open.
     */
    public long getNumberOfFilesStillOpen();

    /**
     * Gets the number of sockets opened.
     *
     * @return the number of sockets opened.
     */
    public long getNumberOfSocketsOpened();

    /**
     * Gets the number of sockets still open.
     *
     * @return the number of sockets still open.
     */
    public long getNumberOfSocketsStillOpen();

    /**
     * @deprecated Use {@link #getNetworkBytesWritten} instead.
     *
     * Gets the number of network bytes sent.
     *
     * @return the number of network bytes sent.
     */
    @Deprecated
    public long getNetworkBytesSent();

    /**
     * @deprecated Use {@link #getNetworkBytesRead} instead.
     *
     * Gets the number of network bytes received.
     *
     * @return the number of network bytes received.
     */
    @Deprecated
    public long getNetworkBytesReceived();
}
