/*
 * Service provider for a transport. attach opens a connection to a target address, while
 * startListening, accept and stopListening work the other way through a ListenKey. Capabilities
 * tells which timeouts are supported and whether several connections are.
 */
package com.sap.jvm.jdi.connect.spi;

import java.io.IOException;

/**
 * A transport over which a debugger and a target VM exchange JDWP packets.
 */
public abstract class TransportService
{
    public abstract String name();

    public abstract String description();

    public abstract Capabilities capabilities();

    /**
     * The attach timeout bounds reaching the target, and the handshake timeout bounds the JDWP
     * handshake that follows; both are in milliseconds.
     */
    public abstract Connection attach(String address, long attachTimeout, long handshakeTimeout) throws IOException;

    public abstract ListenKey startListening(String address) throws IOException;

    public abstract ListenKey startListening() throws IOException;

    public abstract void stopListening(ListenKey listenKey) throws IOException;

    public abstract Connection accept(ListenKey listenKey, long acceptTimeout, long handshakeTimeout) throws IOException;

    /**
     * What a transport service supports.
     */
    public static abstract class Capabilities
    {
        public abstract boolean supportsMultipleConnections();

        public abstract boolean supportsAttachTimeout();

        public abstract boolean supportsAcceptTimeout();

        public abstract boolean supportsHandshakeTimeout();
    }

    /**
     * The address a transport service listens on.
     */
    public static abstract class ListenKey
    {
        public abstract String address();
    }
}
