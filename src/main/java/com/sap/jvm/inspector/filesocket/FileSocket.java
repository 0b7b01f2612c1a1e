package com.sap.jvm.inspector.filesocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class that encapsulates filesystem sockets.
 * <p>This class is used very similar to a normal socket. To connect to
 * another socket, a FileSocketAddress is needed, similar to the Inet(6)SocketAddresses needed for a TCP
 * socket</p>
 * <p>FileSockets also can be initiated without a connection, similar to an normal socket; to use or
 * specify a socket later on. Binding a socket is not supported by this class.
 * <p>
 * Timeouts:<p>
 * Note that the standard socket methods which are usually called via setSoTimeout(x) and getSoTimeout 
 * are replaced by setTimeouts here. The default behaviour is that a socket waits 
 * indefinitely until a write can be performed or until a blocking read() receives something.
 */
public class FileSocket implements AutoCloseable{
	/**
	 * All state and native resources live in impl. This class only delegates to it.
	 */
	private final FileSocketImpl impl;
	
	/** 
	 * Construct a new FileSocket. It has to be connected via connect(...) to any other FileSocket.
	 * @throws IOException if an C-level socket creation error occured.
	 */
	public FileSocket() throws IOException {
		// Creates the native handle only. The socket stays unconnected until connect is called.
		impl = new FileSocketImpl();
	}
	
	/**
	 * Construct a new FileSocket and connect it to another FileSocket.
	 * 
	 * @param addr the address of the peer FileSocket to connect to.
	 * @throws IOException
	 * @throws NullPointerException if addr is null.
	 */
	public FileSocket(FileSocketAddress addr) throws IOException {
		impl = new FileSocketImpl();
		connect(addr);
	}
	
	/**
	 * Construct a new FileSocket and connect it to another FileSocket with a server socket. 
	 * 
	 * @param addr the address of the server FileSocket to connect to.
	 * @param connectionTimeout the time the connect may block until it returns a SocketTimeoutException
	 * @throws IOException
	 * @throws SocketTimeoutException - if timeout expires before connecting.
	 */
	public FileSocket(FileSocketAddress addr, int connectionTimeout) throws IOException {
		impl = new FileSocketImpl();
		connect(addr, connectionTimeout);
	}
		
	/** 
	 * Construct a new socket by encapsulating an existing internal implementation. 
	 * Used by ServerFileSocket.accept().
	 */
	FileSocket(FileSocketImpl impl) {
		// Takes ownership of an impl returned by accept. That impl is already connected.
		this.impl = impl;
	}

	/**
	 * Connect this socket to a server FileSocket.
	 * 
	 * @param addr The FileSocketAddress of the server FileSocket.
	 * @throws IOException
	 * @throws NullPointerException If addr is null.
	 * 
	 */
	public void connect(FileSocketAddress addr) throws IOException {
		// -1 disables the connection timeout, so this call may block indefinitely.
		this.connect(addr, -1);
	}
	
	/** 
	 * Connect this socket like described above but also specify a connectionTimeout.
	 * @param addr The FileSocketAddress of the server FileSocket.
	 * @param connectionTimeout a value of -1 disables any timeout and waits indefinitly for a connection.
	 * a value >= 0 specifies a timeout in ms. The behaviour in this case is native-implementation specific.
	 * @throws IOException
	 * @throws SocketTimeoutException - if timeout expires before connecting
	 */
	public void connect(FileSocketAddress addr, int connectionTimeout) throws IOException {
		// Throws FileSocketException if this socket is already connected or closed. On a failed
		// connect the socket stays unconnected and connect can be retried.
		impl.connect(addr, connectionTimeout);
	}
	
	/** 
	 * Returns the address of the peer socket this socket is connected to.
	 * @return the FileSocketAddress of the connected peer or null if this socket is not (yet) connected.
	 */
	public FileSocketAddress getAddress() {
		return impl.getAddress();
	}
	
	/**
	 * Check whether this socket is closed, i.e. talking to a socket does no longer make any sense. 
	 *
	 * @return true if this socket is closed, false otherwise
	 * 
	 */
	public boolean isClosed() {
		return impl.isClosed();
	}
	
	/**
	 * Check whether this socket is connected.
	 * 
	 * @return true if this socket is connected, false otherwise
	 */
	public boolean isConnected() {
		return impl.isConnected();
	}
	
	/**
	 * Set timeouts for send and recv (read) operations. 
	 * If a timeout occurs, an FileSocketTimeoutException will be raised.
	 * A socket can time out under the following circumstances: 
	 * <ul>
	 * <li> a blocking read() on a server or client socket does not receive anything.
	 * <li> a blocking send() on a server or client socket cannot find an OS buffer space to write the data to.
	 * </ul>
	 * 
	 * @param sendTimeout Timeout for send operations; 0 (the default) waits indefinitely.
	 * @param recvTimeout Timeout for recv operations; 0 (the default) waits indefinitely.
	 */
	public void setTimeouts(int sendTimeout, int recvTimeout) {
		// The timeouts are read on each read or write call. A change affects later calls, not one
		// that is already blocked.
		impl.setTimeouts(sendTimeout, recvTimeout);
	}
	
	/** 
	 * Returns the InputStream of this socket, which can be used for reading from it.
	 * @return the InputStream of this socket.
	 * @throws IOException if the socket is closed or not connected.
	 */
	public InputStream getInputStream() throws IOException {
		// The same stream instance is returned on every call. Closing it closes the whole socket,
		// including its OutputStream.
		return impl.getInputStream();
	}
	
	/** 
	 * Returns the OutputStream of this socket, which can be used for writing to it.
	 * @return the OutputStream of this socket.
	 * @throws IOException if the socket is closed or not connected.
	 */
	public OutputStream getOutputStream() throws IOException {
		// Closing this stream also closes the socket, including its InputStream.
		return impl.getOutputStream();
	}
	
	/** Close this socket immediately. The destination socket might raise an error
	 * at nearly the same moment when it is used for reading/writing.
	 * @throws IOException
	 */
	@Override
	public synchronized void close() throws IOException {
		// Repeated calls return without effect once the impl is closed.
		impl.close();
	}
	
	/** Return a String-representation of this socket. Contains unique handle, state etc.
	 */
	@Override
	public String toString() {
		// The impl string is appended with no separator, giving the class name directly followed
		// by "[handle=...]".
		return getClass().getName() + impl.toString();
	}
}
