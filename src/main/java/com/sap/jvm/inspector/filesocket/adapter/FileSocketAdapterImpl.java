/*
 * Exposes a FileSocket through the SocketAdapter interface so it can be linked to other adapters.
 * Every stream request and close call is passed straight to the wrapped FileSocket.
 */
package com.sap.jvm.inspector.filesocket.adapter;

import com.sap.jvm.inspector.filesocket.FileSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSocketAdapterImpl implements SocketAdapter {

    /**
     * Set once by the constructor and never null-checked, so a null FileSocket surfaces as a
     * NullPointerException on the first stream or close call.
     */
    FileSocket fileSocket;

    public FileSocketAdapterImpl(FileSocket fileSocket) throws IOException {
        this.fileSocket = fileSocket;
    }

    public InputStream getInputStream() throws IOException {
        return fileSocket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return fileSocket.getOutputStream();
    }

    public void close() throws IOException {
        fileSocket.close();
    }

}
