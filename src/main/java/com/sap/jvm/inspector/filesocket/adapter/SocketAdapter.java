/*
 * A minimal view of a socket-like connection: its two streams and close, which is all
 * Socket2SocketAdapter uses.
 */
package com.sap.jvm.inspector.filesocket.adapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SocketAdapter {
    public InputStream getInputStream() throws IOException;

    public OutputStream getOutputStream() throws IOException;

    public void close() throws IOException;
}
