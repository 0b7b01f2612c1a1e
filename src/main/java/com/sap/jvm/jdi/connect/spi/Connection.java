/*
 * Transport-level connection that reads and writes whole JDWP packets as byte arrays, with close
 * and a check of whether it is still open.
 */
package com.sap.jvm.jdi.connect.spi;

import java.io.IOException;

/**
 * A bidirectional JDWP packet connection between a debugger and a target VM.
 */
public abstract class Connection
{
    public abstract byte[] readPacket() throws IOException;

    public abstract void writePacket(byte[] pkt) throws IOException;

    public abstract void close() throws IOException;

    public abstract boolean isOpen();
}
