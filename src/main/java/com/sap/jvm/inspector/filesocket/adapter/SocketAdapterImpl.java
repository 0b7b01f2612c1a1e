/*
 * Adapts a plain java.net.Socket to the SocketAdapter interface by forwarding stream access and
 * closing to the wrapped socket.
 */
package com.sap.jvm.inspector.filesocket.adapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * SocketAdapter for a TCP socket.
 */
public class SocketAdapterImpl implements SocketAdapter {
    private final Socket socket;

    public SocketAdapterImpl(Socket socket) {
        this.socket = socket;
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    /**
     * Closing the socket also closes the streams obtained from it.
     */
    public void close() throws IOException {
        socket.close();
    }
}
