/*
 * Exposes a connected FileSocket through the SocketAdapter interface by forwarding stream access
 * and close to it, so that classes like Socket2SocketAdapter can handle it like any other socket.
 */
package com.sap.jvm.inspector.filesocket;

import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSocketAdapter implements SocketAdapter {
	
	FileSocket fileSocket;
	
	public FileSocketAdapter(FileSocket fileSocket) throws IOException {
		// Checked only when assertions are enabled; otherwise a null socket fails on first use.
		assert(fileSocket != null);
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
