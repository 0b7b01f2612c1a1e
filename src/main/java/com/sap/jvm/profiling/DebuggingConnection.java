package com.sap.jvm.profiling;

import java.io.IOException;

/**
 * This is the interface to a connection which is slightly extended for debugging purposes.
 */
public interface DebuggingConnection extends Connection {

    /**
     * Reads the next incoming (raw) binary profiling packet.
     * 
     * @return the binary profiling raw data of the packet
     * @throws IOException
     */
    byte[] readProfilingPacket() throws IOException;

    /**
     * Reads an incoming debugging packet.
     * 
     * @return the binary debugging raw data of the packet. Can be <code>zero</code> in case there is no packet to read.
     * @throws IOException
     */
    byte[] readDebuggingPacket() throws IOException;

    /**
     * Inserts a profiling packet to the input stream. 
     * @param data the raw profiling packet to insert
     */
    void insertPacket(byte[] data);
}
