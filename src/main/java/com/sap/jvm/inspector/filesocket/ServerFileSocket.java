package com.sap.jvm.inspector.filesocket;

import java.io.IOException;

/** Open and bind filesystem server sockets and accept connections.
 * <br><br>
 * The set of the sockets (namely their identifiers) which are currently bound is shared within the process,
 * so an identifier cannot be bound twice at the same time.
 * <p>This class is used very similar to a normal server socket. To bind it, a FileSocketAddress is needed,
 * similar to the Inet(6)SocketAddresses needed for a TCP socket</p>
 * <p>ServerFileSockets can be created unbound and bound later on.</p>
 *
 */
public class ServerFileSocket implements AutoCloseable {
	/**
	 * The same implementation class as FileSocket. Here it is only bound and used for accept.
	 */
	private final FileSocketImpl impl;
	
	/**
	 * Construct a new unbound server file socket.
	 * @throws IOException if socket cannot be created.
	 */
	public ServerFileSocket() throws IOException {
		impl = new FileSocketImpl();
	}
	
	/**
	 * Construct a new server FileSocket and bind it to an address.
	 * 
	 * @param addr the address to bind to.
	 * @throws IOException
	 */
	public ServerFileSocket(FileSocketAddress addr) throws IOException {
		// Defaults: a backlog of 50 pending connections and access restricted to the owner.
		final int backlog = 50;
		impl = new FileSocketImpl();
		bind(addr, backlog, true);
	}
	
	/**
	 * Construct a new server FileSocket and bind it to an address.
	 * 
	 * @param addr the address to bind to.
	 * @param backlog the maximum length of the queue of incoming connections.
	 * @param restrictAccess whether access to the socket is restricted to its owner
	 * @throws IOException
	 */
	public ServerFileSocket(FileSocketAddress addr, int backlog, boolean restrictAccess) throws IOException {
		impl = new FileSocketImpl();
		bind(addr, backlog, restrictAccess);
	}
	
	/** 
	 * Returns the address of the local socket bound to this socket.
	 * @return the FileSocketAddress of this socket or null if this socket is not (yet) bound.
	 */
	public FileSocketAddress getAddress() {
		return impl.getAddress();
	}
	
	/**
	 * Routine to bind the ServerFileSocket to a name (i.e. FileSocketAddress) 
	 * 
	 * A server socket can listen to connection requests.
	 * <p>
	 * @param addr A FileSocketAddress that determines the socketIdentifier
	 * @param backlog indicates the capacity of the server socket backlog queue, 
	 * i.e. the maximum number of pending connections; must not be negative.
	 * @param restrictAccess modality to restrict access rights
	 *  <ul>
	 *  <li>true  - access is restricted to the owner
	 *  <li>false - access is not restricted to the owner
	 *  </ul>
	 * @throws IOException
	 * @throws NullPointerException if the argument is null.
	 */
	public void bind(FileSocketAddress addr, int backlog, boolean restrictAccess) throws IOException {
		// Throws FileSocketException if the identifier is already bound anywhere in this process,
		// or if this socket is closed, bound or connected. A negative backlog throws
		// IllegalArgumentException.
		impl.bind(addr, backlog, restrictAccess);
	}
	
	/**
	 * Binds the server to an address with access restricted to the owner.
	 * @param addr
	 * @throws IOException
	 */
	public void bind(FileSocketAddress addr) throws IOException {
		// Same defaults as the one-argument constructor.
		final int backlog = 50;
		bind(addr, backlog, true);
	}
	
	/**
	 * Determine whether this server socket is currently bound to a FileSocketAddress.
	 * @return true if bound, false otherwise
	 */
	public boolean isBound() {
		return impl.isBound();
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
	 * Returns a new FileSocket connected with the next pending connection to this ServerFileSocket.
	 * This call will block until a connection request appears.
	 *
	 * @return FileSocket
	 */
	public FileSocket accept() throws IOException {
		// Blocks in native accept. A concurrent close does not destroy the handle until this call
		// returns.
		final FileSocketImpl newSocket = impl.accept();
		// The accepted socket has its own impl, so closing this server leaves it open.
		return new FileSocket(newSocket);
	}
	
	/** Return a String-representation of this socket. Contains unique identifier etc.
	 */
	@Override
	public String toString() {
		return getClass().getName() + impl.toString();
	}

	/** Unbind and free the underlying filesystem socket object.
	 * Closing the ServerFileSocket after accepting an incoming FileSocket-connection 
	 * only closes the ServerFileSocket, but leaves the incoming FileSocket open.
	 * 
	 * @throws IOException
	 */
	@Override
	public synchronized void close() throws IOException {
		// Also frees the identifier so it can be bound again in this process.
		impl.close();
	}
}
