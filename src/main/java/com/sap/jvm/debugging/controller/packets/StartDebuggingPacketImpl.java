/*
 * Signals the start of debugging with a packet that has no payload. read consumes no bytes from
 * the stream and write emits none, so only the tag identifies it on the wire. dispatch routes it
 * to the handler overload for start packets.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A controller packet.
 */
public class StartDebuggingPacketImpl implements StartDebuggingPacket {
    public static StartDebuggingPacketImpl read(final DataInputStream in)
            throws IOException {
        return new StartDebuggingPacketImpl(in);
    }

    private StartDebuggingPacketImpl(@SuppressWarnings("unused") final DataInputStream in) throws IOException {
        // do nothing
    }

    public StartDebuggingPacketImpl() {
        // do nothing
    }

    public void dispatch(final PacketHandler handler) {
        handler.handle(this);
    }

    public DebuggingTag getType() {
        return DebuggingTag.START_DEBUGGING;
    }

    public void write(@SuppressWarnings("unused") final DataOutputStream out)
            throws IOException {
        // do nothing
    }

    public void print(final PrintStream stream) {
        stream.println(getType());
    }

    /**
     * The hash is a constant because equals treats every instance of this class or a subclass as
     * equal, so all of them must share one hash.
     */
    @Override
    public int hashCode() {
        return 1237162;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof StartDebuggingPacketImpl ? true : false;
    }
}
