/*
 * Capability set for the socket transport: every query returns true, advertising multiple
 * connections plus attach, accept and handshake timeouts.
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.connect.spi.TransportService;

class SocketTransportServiceCapabilities extends TransportService.Capabilities{
    @Override
    public boolean supportsMultipleConnections() {
        return true;
    }

    @Override
    public boolean supportsAttachTimeout() {
        return true;
    }

    @Override
    public boolean supportsAcceptTimeout() {
        return true;
    }

    @Override
    public boolean supportsHandshakeTimeout() {
        return true;
    }
}
