package com.sap.jvm.profiling;

import com.sap.jvm.profiling.core.ProfilingVersion;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is the interface to a connection to the JVM.
 * Typically we distinguish between writing data to the profiling agent and reading data coming from it
 * which is typically profiling data on network level.
 */
public interface Connection {

    /**
     * Closes the connection to the profiling agent.
     * 
     * @throws IOException
     */
    void close() throws IOException;

    /**
     * @return <code>true</code>, if this connection is open for writing and receiving data
     *  to/from the profiling agent .
     */
    boolean isOpen();

    /**
     * Sends some data to the profiling agent JVM. This is typically called by the {@link CommandHandler}
     * to send profiling control commands to the JVM.
     * 
     * @param data
     *            The data to send
     * @throws IOException
     */
    void write(byte[] data) throws IOException;

    /**
     * Sends some (raw) binary data to the profiling agent JVM. This is needed to be called for
     * the {@link PacketResourceWriter}.
     * 
     * @param data
     *            The packet binary data
     * @throws IOException
     */
    void writeProfilingPacket(byte[] data) throws IOException;

    /**
     * Adds a listener for this connection.
     * 
     * @param listener
     */
    void addListener(ConnectionListener listener);

    /**
     * Flushes the backup file.
     * 
     * @throws IOException
     */
    void flushBackupFile() throws IOException;

    /**
     * @return the length of the backup file.
     */
    long getBackupFileLength();

    /**
     * @return the name of the backup file (optional since not all connections must create a backup file).
     */
    String getBackupFileName();

    /**
     * @return the profiling protocol version the profiling agent/JVM uses.
     */
    ProfilingVersion getVersion();

    /**
     * @return the {@link InputStream} to send received data. Can be <code>null</code> if the connection is
     * one-directional until we have read the whole file. Currently, this happens if we have a live connection
     * to a profiling agent .
     */
    InputStream getProfilingInputStream();

}
