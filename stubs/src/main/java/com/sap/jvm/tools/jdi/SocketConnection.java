/*
 * Stand-in for the vendor's JDWP implementation of com.sap.jvm.jdi (com.sap.jvm.tools.jdi), whose
 * sources are not in this tree: a JDWP connection over an already opened socket. A JDWP packet
 * starts with its total length as a 4-byte big-endian int.
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.connect.spi.Connection;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

/** Stands in for the vendor's SocketConnection. */
public class SocketConnection extends Connection {
    private final SocketAdapter socket;
    private final DataInputStream in;
    private final OutputStream out;
    private final Object readLock = new Object();
    private final Object writeLock = new Object();
    private volatile boolean closed;

    public SocketConnection(SocketAdapter socket) throws IOException {
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
    }

    @Override
    public byte[] readPacket() throws IOException {
        if (closed) {
            throw new IOException("connection is closed");
        }
        synchronized (readLock) {
            int length;
            try {
                length = in.readInt();
            } catch (EOFException e) {
                // end of stream before a new packet: an empty packet tells the reader so
                return new byte[0];
            }
            if (length < 11) {
                throw new IOException("protocol error - invalid length");
            }
            byte[] packet = new byte[length];
            packet[0] = (byte) (length >>> 24);
            packet[1] = (byte) (length >>> 16);
            packet[2] = (byte) (length >>> 8);
            packet[3] = (byte) length;
            in.readFully(packet, 4, length - 4);
            return packet;
        }
    }

    @Override
    public void writePacket(byte[] pkt) throws IOException {
        if (closed) {
            throw new IOException("connection is closed");
        }
        // The length field in the packet's first 4 bytes is not checked against the array, and the
        // whole array is written, unlike the JDK's own SocketConnection, which rejects a larger
        // length and writes only that many bytes.
        if (pkt.length < 11) {
            throw new IllegalArgumentException("packet is insufficient size");
        }
        synchronized (writeLock) {
            out.write(pkt);
            out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        closed = true;
        socket.close();
    }

    @Override
    public boolean isOpen() {
        return !closed;
    }
}
