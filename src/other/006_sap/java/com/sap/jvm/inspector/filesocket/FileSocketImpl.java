package com.sap.jvm.inspector.filesocket;

import com.sap.jvm.inspector.natives.WithNativeLib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

/**
 * Native socket implementation backing FileSocket and ServerFileSocket.
 * 
 */
final class FileSocketImpl extends WithNativeLib {

	// The native handle for this FileSocketImpl
	private long fileSocket_pd = 0;

	// Backlog for binding
	private int backlog = 50;

	// Whether access to the socket is restricted
	private boolean restrictAccess = true;
	
	// Sending timeout
	private int sendTimeout = 0;
	
	// Receiving timeout
	private int recvTimeout = 0;

	// The address (i.e. socket identifier) of this FileSocketImpl
	private FileSocketAddress address = null;

	private boolean closed = false;
	
	private boolean bound = false;
	
	private boolean connected = false;
	
	private final FileSocketInputStream in = new FileSocketInputStream();
	
	private final FileSocketOutputStream out = new FileSocketOutputStream();

	private static HashSet<String> boundIdentifiers = new HashSet<String>();

	static {
		init0();
	}
	
	/**
	 * Creates an unconnected and uninitialized FileSocketImpl.
	 * 
	 * @throws IOException if the OS-level socket cannot be created
	 */
	FileSocketImpl () throws IOException {
		create0();
	}

	/**
	 * Creates a FileSocketImpl from an already connected socket descriptor.
	 * 
	 * @param socket_pd the socket descriptor that's already connected
	 * @param socketIdentifier the identifier of the connected socket
	 * 
	 * @throws IOException if the OS-level socket cannot be created
	 */
	private FileSocketImpl(long socket_pd, String socketIdentifier) throws IOException {
		this.fileSocket_pd = socket_pd;
		this.address = new FileSocketAddress(socketIdentifier);
		this.connected = true;
		create0();
	}

	/**
	 * Retrieves the address of the socket.
	 */
	FileSocketAddress getAddress() {
		return this.address;
	}
	
	/**
	 * Returns whether the socket has been closed since being created.
	 */
	boolean isClosed() {
		return closed;
	}
	
	/**
	 * Returns whether the socket has been connected.
	 */
	boolean isConnected() {
		return connected;
	}

	/**
	 * Returns whether the socket has been bound to an identifier.
	 */
	boolean isBound() {
		return bound;
	}
	
    /**
     * Retrieves the timeout for send operations.
     * 
     * @return the timeout (0 unless set)
     */
	int getSendTimeout() {
		return sendTimeout;
	}
	
    /**
     * Retrieves the timeout for receive operations.
     * 
     * @return the timeout (0 unless set)
     */
	int getRecvTimeout() {
		return recvTimeout;
	}

	void setTimeouts(int sendTimeout, int recvTimeout) {
		this.sendTimeout = sendTimeout;
		this.recvTimeout = recvTimeout;
	}
	
	/**
	 * Returns the identifier of this socket.
	 */
	String getSocketIdentifier() {
		if (this.address != null) {
			return this.address.getSocketIdentifier();
		}
		return null;
	}

	/**
	 * Connects the socket via its address.
	 * 
	 * @param addr
	 *            Which address to connect to
	 * @param connectTimeout
	 *            The timeout for the connecting operation
	 * 
	 * @throws IOException
	 */
	void connect(FileSocketAddress addr, int connectTimeout) throws IOException {
		if (addr == null) {
			throw new NullPointerException("ServerFileSocket needs valid address");
		}
		if (isClosed()) {
			throw new FileSocketException("FileSocket is already closed");
		}
		if (isBound()) {
			throw new FileSocketException("Bound FileSocket can't be connected");
		}
		if (isConnected()) {
			throw new FileSocketException("FileSocket is already connected");
		}
		connect0(addr.getSocketIdentifier(), connectTimeout);
		this.address = addr;
		this.connected = true;
	}

	/**
	 * Bind to an address, i.e. start listening at a socket.
	 * 
	 * @param addr
	 *            The address to bind at
	 * @param backlog
	 *            The backlog, i.e. the maximum number of connections accepted before connection is denied
	 * @param restrictAccess whether access to the socket is restricted
	 * @throws IOException
	 */
	void bind(FileSocketAddress addr, int backlog, boolean restrictAccess) throws IOException {
		if (addr == null) {
			throw new NullPointerException("ServerFileSocket needs valid address");
		}
		if (isClosed()) {
			throw new FileSocketException("FileSocket is already closed");
		}
		if (isBound()) {
			throw new FileSocketException("FileSocket is already bound");
		}
		if (isConnected()) {
			throw new FileSocketException("FileSocket is already connected");
		}
		if (backlog < 0) {
			throw new IllegalArgumentException("backlog mustn't be negative");
		}
		String identifier = addr.getSocketIdentifier();
		synchronized (getClass()) {
			if (boundIdentifiers.contains(identifier)) {
				throw new FileSocketException("FileSocket is already bound");
			}
			boundIdentifiers.add(identifier);
		}
		try {
			bind0(identifier, backlog, restrictAccess);
		} catch (IOException e) {
			synchronized (getClass()) {
				boundIdentifiers.remove(identifier);
			}
			throw e;
		}
		this.backlog = backlog;
		this.restrictAccess = restrictAccess;
		this.address = addr;
		this.bound = true;
	}

	/**
	 * Accepts a new client and returns that connection.
	 * 
	 * @return The newly accepted client as a new FileSocketImpl
	 * 
	 * @throws IOException
	 */
	FileSocketImpl accept() throws IOException {
		if (isClosed()) {
			throw new FileSocketException("FileSocket is already closed");
		}
		if (!isBound()) {
			throw new FileSocketException("FileSocket not yet bound");
		}
		if (getAddress() == null) {
			throw new FileSocketException("FileSocket has no identifier");
		}
		return accept0();
	}

	
	/**
	 * Gets an InputStream for reading from this file socket.
	 * 
	 * Reads on the InputStream go through read0.
	 *
	 * @return an InputStream associated with the socket.
	 * @throws IOException
	 */
	InputStream getInputStream() throws IOException {
		if (isClosed()) {
			throw new FileSocketException("FileSocket closed");
		}
		if (!isConnected() && !isBound()) {
			throw new FileSocketException("FileSocket neither connected nor bound");
		}
		/*
		 * We always return the same input stream.
		 */
		return this.in;
	}
	/**
	 * Gets an OutputStream for writing onto this file socket.
	 * 
	 * Calling write() on this OutputStream directly writes all data out via write0(),
	 * so the caller has to handle blocking situations.
	 * 
	 * @return an OutputStream associated with the socket.
	 * @throws IOException
	 */
	OutputStream getOutputStream() throws IOException {
		if (isClosed()) {
			throw new FileSocketException("FileSocket closed");
		}
		if (!isConnected() && !isBound()) {
			throw new FileSocketException("FileSocket neither connected nor bound");
		}
		/*
		 * We always return the same output stream.
		 */
		return this.out;
	}
	
	/**
	 * Shuts down the native socket without closing it.
	 *
	 * @param flush passed on to the native shutdown
	 * @throws IOException 
	 */
	synchronized void shutdown(boolean flush) throws IOException {
		if (isClosed()) {
			return;
		}
		if (this.fileSocket_pd != 0) {
			shutdown0(flush);
		}
	}
	
	/**
	 * 	Close the socket
	 */
	synchronized void close() throws IOException {
		closeFileSocket();
	}
	
	private synchronized void closeFileSocket() throws IOException {
		if (isClosed()) {
			return;
		}
		if (this.fileSocket_pd != 0) {
			close0();
		}
		closed = true;
		// Only remove the bound marker from the set if the FileSocket was bound successfully
		if (bound && address != null) {
			// The class object guards the static set of bound identifiers
			synchronized(getClass()) {
				boundIdentifiers.remove(address.getSocketIdentifier());
			}
		}
		bound = false;
		connected = false;
	}
	
	/**
	 * A FileSocket InputStream, representing a FileSocketImpl's InputStream.
	 */
	private final class FileSocketInputStream extends InputStream {

		private boolean streamClosed = false;
		
		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (streamClosed) {
				throw new IOException("InputStream is closed.");
			}
			// same Checks as in InputStream.read(byte[], int, int)
			if (off < 0 || off > b.length || len < 0 || ((off + len) > b.length) || ((off + len) < 0))
                throw new IndexOutOfBoundsException();
			if (len == 0) {
	            return 0;
			}
            return read0(b, off, len, recvTimeout);
		}

		private byte buf[] = new byte[1];
		
		@Override
		public int read() throws IOException {
			synchronized (buf) {
	            int numRead = read(buf, 0, 1);
	            return (numRead <= 0) ?
	                -1 : (buf[0] & 0xff);
			}
		}

		@Override
		public void close() throws IOException {
			// Repeated closes of the stream are a no-op
			if (streamClosed) {
				return;
			}
			streamClosed = true;
			closeFileSocket();
		}

		@Override
		public int available() throws IOException {
			if (streamClosed) {
				throw new IOException("InputStream is closed.");
			}
			return available0();
		}
	}

	/**
	 * A FileSocket OutputStream, representing a FileSocketImpl's OutputStream.
	 */
	private final class FileSocketOutputStream extends OutputStream {

		private boolean streamClosed = false;
		
		@Override
		public void write(int b) throws IOException {
			synchronized (buf) {
	            buf[0] = (byte)b;
	            write(buf, 0, 1);
			}
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (streamClosed) {
				throw new FileSocketException("OutputStream is closed.");
			}
			if (write0(b, off, len, sendTimeout) < 0) {
				throw new FileSocketException("Unspecific error while writing");
			}
				
		}

		@Override
		public void close() throws IOException {
			if (streamClosed) {
				return;
			}
			streamClosed = true;
			closeFileSocket();
		}

        private byte buf[] = new byte[1];
	}

	@Override
	public String toString() {
		String handle = this.fileSocket_pd != 0 ? Long.toString(this.fileSocket_pd) : "<none>";
		String identifier = this.address != null ? this.address.getSocketIdentifier() : "<none>";
		return "[handle=" + handle + "; identifier=" + identifier
			   + "; connected=" + connected + "; bound=" + bound + "]";
	}

    @Override
    protected void finalize() throws Throwable {
        try {
        	close();
        	destroy0();
        } finally {
            super.finalize();
        }
    }
    
    private static native void init0();
	
    private native void destroy0();

	private native void create0() throws IOException;

	private native void bind0(String identifier, int backlog, boolean restrictAccess) throws IOException;

	private native void connect0(String identifier, int timeout) throws IOException;

	private native FileSocketImpl accept0() throws IOException;

	private native int read0(byte[] buffer, int offset, int length, int recvTimeout) throws IOException;

	private native int write0(byte[] buffer, int offset, int length, int sendTimeout) throws IOException;

	private native int available0();

	private native void close0() throws IOException;

	private native void shutdown0(boolean flush) throws IOException;

}
