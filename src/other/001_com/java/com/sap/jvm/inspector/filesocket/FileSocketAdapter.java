/*
 * Wraps a FileSocket so it can be used wherever a SocketAdapter is expected, passing stream access
 * and close straight to the wrapped socket.
 */
package com.sap.jvm.inspector.filesocket;

import com.sap.jdk.ext.filesocket.FileSocket;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSocketAdapter implements SocketAdapter {

	FileSocket fileSocket;

	public FileSocketAdapter(FileSocket fileSocket) throws IOException {
		// This is only checked when assertions are enabled; otherwise a null socket fails on first
		// use.
		assert fileSocket != null;
		this.fileSocket = fileSocket;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return fileSocket.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return fileSocket.getOutputStream();
	}

	@Override
	public void close() throws IOException {
		fileSocket.close();
	}

}
