/*
 * Adapts a java.net.Socket to SocketAdapter by passing each call straight to the socket; the
 * adapter keeps no state of its own.
 */
package com.sap.jvm.util.misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A {@link SocketAdapter} over a network socket.
 */
public class SocketAdapterForSocket implements SocketAdapter {
    private final Socket socket;

    public SocketAdapterForSocket(Socket socket) {
        this.socket = socket;
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    /**
     * Closing a java.net.Socket also closes the input and output streams obtained from it.
     */
    public void close() throws IOException {
        socket.close();
    }
}
