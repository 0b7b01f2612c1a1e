/*
 * The server side of file sockets. It owns one FileSocketImpl, binds it to an address, and accept
 * wraps each incoming connection's impl in a FileSocket. Each instance registers a JVM shutdown
 * hook that closes the impl, so the binding is released at exit if close was never called. close
 * shuts down and closes the impl, then deregisters the hook. A bound socket is needed before
 * accept, either through the address constructors or through bind.
 */
package com.sap.jvm.inspector.filesocket;

import java.io.IOException;

public class ServerFileSocket {

	private final FileSocketImpl impl;
	/**
	 * Each instance has its own hook thread, which is registered in the constructors and removed
	 * in close. An IOException from close is swallowed because nothing can handle it during JVM
	 * shutdown.
	 */
	private final Thread shutdownThread = new Thread() {
		@Override
		public void run() {
			try {
				if (impl != null) {
					impl.close();
				}
			} catch (IOException e) { /* Nothing to do here */ }
		}
	};

	/*
	 * Constructors
	 */
	
	/**
	 * Creates an unbound FileSocket, that's bound to an identifier using bind().
	 * 
	 * @throws IOException
	 */
	public ServerFileSocket() throws IOException {
		this.impl = new FileSocketImpl();
		// The no-argument form registers the hook even though nothing is bound yet; binding
		// happens later through bind.
		Runtime.getRuntime().addShutdownHook(shutdownThread);
	}
	
	/**
	 * Creates a FileSocket bound to the given identifier.
	 * 
	 * The identifier will be used for connecting.
	 * 
	 * @param addr
	 * @throws IOException
	 */
	public ServerFileSocket(FileSocketAddress addr) throws IOException {
		// Uses the same defaults as bind(addr): a backlog of 50 and owner-only access.
		this(addr, 50, true);
	}

	/**
	 * Creates a FileSocket bound to the given identifier.
	 * 
	 * The identifier will be used for connecting.
	 * 
	 * @param addr
	 * @throws IOException
	 */
	public ServerFileSocket(FileSocketAddress addr, int backlog, boolean restrictAccess) throws IOException {
		this.impl = new FileSocketImpl();
		bind(addr, backlog, restrictAccess);
		// The hook is registered only after bind returns. If bind throws, the constructor exits
		// without adding a hook.
		Runtime.getRuntime().addShutdownHook(shutdownThread);
	}
	
	/*
	 * Methods
	 */
	
	public FileSocketAddress getAddress() {
		return this.impl.getAddress();
	}
	
	/**
	 * Bind FileSocket to an identifier.
	 * 
	 * No other FileSocket will be able to bind after that at this identifier, until
	 * close() is called!
	 * 
	 * @param addr
	 * @param backlog The maximum length to which the queue of pending connections will grow,
	 *                meaning the maximum number of new, "pending" connections that the kernel
	 *                might store. If more clients try to connect, they might get a FileSocket
	 *                exception to try it again later.
	 * @param restrictAccess Should the access to the socket file be restricted to the owner only?
	 * @throws IOException
	 */
	public void bind(FileSocketAddress addr, int backlog, boolean restrictAccess) throws IOException {
		this.impl.bind(addr, backlog, restrictAccess);
	}
	
	/**
	 * Bind FileSocket to an identifier.
	 * 
	 * No other FileSocket will be able to bind after that at this identifier, until
	 * close() is called!
	 * 
	 * @param addr
	 * @throws IOException
	 */
	public void bind(FileSocketAddress addr) throws IOException {
		this.bind(addr, 50, true);
	}
	
	/**
	 * Checks whether the FileSocket is currently bound to an identifier.
	 * 
	 * @return true, if FileSocket is bound,
	 * 		   false, otherwise.
	 */
	public boolean isBound() {
		return this.impl.isBound();
	}
	
	public boolean isClosed() {
		return this.impl.isClosed();
	}
	
	/**
	 * Accepts a new client connection.
	 * 
	 * @return a new FileSocket that is connected to the "real" client.
	 * 
	 * @throws IOException
	 */
	public FileSocket accept() throws IOException {
		// The accepted impl is wrapped through FileSocket's package-private constructor, which
		// does not connect again.
		FileSocketImpl newSocket = this.impl.accept();
		return new FileSocket(newSocket);
	}

	@Override
	public String toString() {
		return getClass().getName() + this.impl.toString();
	}

	/**
	 * Being synchronized means two concurrent callers cannot both pass the isClosed check. The
	 * early return makes repeated calls do nothing, so shutdown, close and hook removal happen at
	 * most once per successful close.
	 */
	public synchronized void close() throws IOException {
		if (isClosed()) {
			return;
		}
		// shut down the impl before closing it
		this.impl.shutdown(true);
		this.impl.close();
		try {
			// The close method has been executed, the shutdown thread is not needed
			Runtime.getRuntime().removeShutdownHook(shutdownThread);
		} catch (IllegalStateException e) {
			// The VM is already shutting down
		}
	}
}
