/*
 * A client-side file socket that forwards every operation to the FileSocketImpl it owns. That impl
 * either is created fresh and then connected, or is handed in by ServerFileSocket.accept() already
 * connected. The stream getters wrap the impl call in a privileged block and turn the wrapper
 * exception back into the original IOException.
 */
package com.sap.jvm.inspector.filesocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class FileSocket {

	/** The FileSocketImpl this FileSocket uses. */
	protected FileSocketImpl impl;

	/**
	 * Create a socket that is not connected to somewhere.
	 * 
	 * @throws IOException
	 */
	public FileSocket() throws IOException {
		impl = new FileSocketImpl();
	}

	/**
	 * Create a socket that is connected via a socket with given identifier.
	 * 
	 * The socket identifier will only be used to identify connections. It's not
	 * a file name!
	 * 
	 * @param addr
	 *            The address to which this socket should be connected
	 * @throws IOException
	 */
	public FileSocket(FileSocketAddress addr) throws IOException {
		this.impl = new FileSocketImpl();
		// The impl is assigned before connect, because connect delegates straight to impl.
		connect(addr);
	}

	/* Wraps an already accepted connection, used by ServerFileSocket.accept() */
	FileSocket(FileSocketImpl impl) {
		this.impl = impl;
	}

	public void connect(FileSocketAddress addr) throws IOException {
		// Behaves the same as connect(addr, -1).
		connect(addr, -1);
	}
	
	public void connect(FileSocketAddress addr, int timeout) throws IOException {
		impl.connect(addr, timeout);
	}

	public FileSocketAddress getAddress() {
		return impl.getAddress();
	}

	public boolean isClosed() {
		return impl.isClosed();
	}

	public boolean isConnected() {
		return impl.isConnected();
	}

	public void setTimeouts(int sendTimeout, int recvTimeout) {
		impl.setTimeouts(sendTimeout, recvTimeout);
	}

	public InputStream getInputStream() throws IOException {
		InputStream is = null;
		// doPrivileged runs the impl call with this code's own permissions rather than those of
		// the calling stack.
		try {
			is = AccessController.doPrivileged(
					new PrivilegedExceptionAction<InputStream>() {
						public InputStream run() throws IOException {
							return impl.getInputStream();
						}
					}
					);
		} catch (PrivilegedActionException e) {
			// run() declares only IOException as a checked exception, so the wrapped exception is
			// always an IOException and the cast cannot fail.
			throw (IOException)e.getException();
		}
		return is;
	}

	public OutputStream getOutputStream() throws IOException {
		OutputStream os = null;
		try {
			os = AccessController.doPrivileged(
					new PrivilegedExceptionAction<OutputStream>() {
						public OutputStream run() throws IOException {
							return impl.getOutputStream();
						}
					}
					);
		} catch (PrivilegedActionException e) {
			// The same reasoning as in getInputStream applies: the only checked exception run()
			// can throw is IOException.
			throw (IOException)e.getException();
		}
		return os;
	}

	/**
	 * This is synchronized on this FileSocket, so two concurrent close calls on it do not overlap
	 * inside impl.close().
	 */
	public synchronized void close() throws IOException {
		impl.close();
	}

	@Override
	public String toString() {
		// The class name and the impl's text are joined with no separator.
		return getClass().getName() + impl.toString();
	}
}
