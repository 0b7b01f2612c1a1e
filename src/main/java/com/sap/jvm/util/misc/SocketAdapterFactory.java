/*
 * A static factory that wraps a network socket in a SocketAdapterForSocket. It has no instances.
 */
package com.sap.jvm.util.misc;

import java.net.Socket;

/**
 * Creates {@link SocketAdapter}s.
 */
public final class SocketAdapterFactory {

    private SocketAdapterFactory() {
    }

    public static SocketAdapter getForSocket(Socket socket) {
        return new SocketAdapterForSocket(socket);
    }
}
