package com.sap.jvm.inspector.filesocket;

import com.sap.jvm.inspector.WithInspectorNativeLib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.concurrent.Phaser;

/**
 * One native handle per instance, used either as a client (connect) or as a server (bind, then
 * accept). The closed, bound and connected flags guard each operation.
 */
final class FileSocketImpl extends WithInspectorNativeLib implements AutoCloseable {

	/**
	 * Closes sockets still open at JVM exit. close removes it so that Runtime no longer holds a
	 * reference to this instance.
	 */
	private final Thread shutdownThread = new Thread() {
	      @Override
	      public void run() {
	         try {
	        	 if (!closed) {
	        		 close();
	        	 }
	         } catch (IOException e) {
	            // do nothing
	         }
	      }
	    };
	    
	/**
	 * 0 means no native handle. close and toString check for it.
	 */
	private long fileSocket_pd = 0;
	
	private int backlog = 50;
	private boolean restrictAccess = true;

	private int sendTimeout = 0; // wait indefinitly as default
	private int recvTimeout = 0; // wait indefinitly as default
	
	private FileSocketAddress address = null;
	
	private boolean closed = false;
	private boolean bound = false;
	private boolean connected = false;
	
	/**
	 * One stream object of each kind per socket. The getters always return the same instance.
	 */
	private final FileSocketInputStream in = new FileSocketInputStream();
	private final FileSocketOutputStream out = new FileSocketOutputStream();
	
	// Identifiers already bound in this process; binding one of them again is rejected.
	private static HashSet<String> boundIdentifiers = new HashSet<String>();
	
	// synchronization to ensure communication with native side won't be interrupted by a 
	// call to close() within a synchronized block of a InputStream method.
	private Phaser shutdownPhaser = new Phaser(1) {
		// Because the phaser terminates after the single advance in close, every later register
		// returns a negative value. I/O then fails with "shutting down".
		@Override
		protected boolean onAdvance(int phase, int parties) {
			// terminate the phaser on the first advance
			return true;
	    }
	};
	
	static {
		// Runs once when the class loads, before any other native method of this class.
		init0();
	}
	
	FileSocketImpl() throws IOException {
		create0(); // this also sets fileSocket_pd
		// The hook is registered only if create0 did not throw.
		Runtime.getRuntime().addShutdownHook(shutdownThread);
	}
	
	/**
	 * Wraps an existing native handle. The instance starts connected and unbound, and create0 is
	 * not called.
	 */
	private FileSocketImpl(long socket_pd, String socketIdentifier) throws IOException {
		this.fileSocket_pd = socket_pd;
		this.address = new FileSocketAddress(socketIdentifier);
		connected = true;
		Runtime.getRuntime().addShutdownHook(shutdownThread);
	}
	
	FileSocketAddress getAddress() {
		return address;
	}
	
	boolean isClosed(){
		return closed;
	}
	
	boolean isConnected(){
		return connected;
	}
	
	boolean isBound() {
		return bound;
	}

	int getSendTimeout() {
		return sendTimeout;
	}
	
	int getRecvTimeout() {
		return recvTimeout;
	}
	
	void setTimeouts(int sendTimeout, int recvTimeout) {
		this.sendTimeout = sendTimeout;
		this.recvTimeout = recvTimeout;
	}
	
	String getSocketIdentifier() {
		if (address != null) {
			return address.getSocketIdentifier();
		}
		else {
			return null;
		}
	}

	void connect(FileSocketAddress addr, int connectionTimeout) throws IOException {
		if (addr == null) {
			throw new NullPointerException("FileSocketAddress is null");
		}
		if (isClosed()) {
			throw new FileSocketException("FileSocket is already closed");
		}
		if (isConnected()) {
			throw new FileSocketException("FileSocket is already connected");
		}
		// address and connected are set only after connect0 returns. If connect0 throws, the
		// socket stays unconnected and connectToSocket can retry it.
		connect0(addr.getSocketIdentifier(), connectionTimeout);
		address = addr;
		connected = true;
	}
	
	void bind(FileSocketAddress addr, int backlog, boolean restrictAccess) throws IOException {
		if (addr == null) {
			throw new NullPointerException("FileSocketAddress is null");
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
			throw new IllegalArgumentException("Backlog must not be negative");
		}
		final String identifier = addr.getSocketIdentifier();
		// The class monitor guards the static set. Checking and adding in one block stops two
		// threads from binding the same identifier.
		synchronized(getClass()) {
			if (boundIdentifiers.contains(identifier)) {
				throw new FileSocketException("FileSocket is already bound");
			}
			boundIdentifiers.add(identifier);
		}
		// The identifier is reserved before the native bind and freed again if that fails.
		try {
			bind0(identifier, backlog, restrictAccess);
		} catch (IOException e) {
			synchronized(getClass()) {
				boundIdentifiers.remove(identifier);
			}
			throw e;
		}
		this.backlog = backlog;
		this.restrictAccess = restrictAccess;
		address = addr;
		bound = true;
	}
	
	FileSocketImpl accept() throws IOException {
		if (isClosed()) {
			throw new FileSocketException("FileSocket is already closed");
		}
		if (! isBound()) {
			throw new FileSocketException("FileSocket not bound");
		}
		if (getAddress() == null) {
			throw new FileSocketException("FileSocket has no identifier");
		}
		FileSocketImpl socket = null;
		// Registering keeps close from destroying the handle while accept0 is still running. A
		// negative value means close has already advanced the phaser.
		if (shutdownPhaser.register() < 0) {
			throw new IOException("InputStream is shutting down.");
		}
		try {
			socket = accept0();
		} finally {
			shutdownPhaser.arriveAndDeregister();
		}
		return socket;
	}
	
	InputStream getInputStream() throws IOException {
		if (closed) {
			throw new FileSocketException("FileSocket closed");
		}
		if (!connected) {
			throw new FileSocketException("FileSocket not connected");
		}
		return in;
	}
	
	OutputStream getOutputStream() throws IOException {
		if (closed) {
			throw new FileSocketException("FileSocket closed");
		}
		if (!connected) {
			throw new FileSocketException("FileSocket not connected");
		}
		return out;
	}
	
	// Close native resources.
	@Override
	public synchronized void close() throws IOException {
		// Reached from stream closes and the shutdown hook as well. Only the first call does the
		// work.
		if (closed){
			return;
		}
		connected = false;
		// disconnect the socket on C level first so that blocked native reads/writes return
		if (fileSocket_pd != 0) {
			close0();
		}
		try {
			Runtime.getRuntime().removeShutdownHook(shutdownThread);
		} catch (IllegalStateException e) {
			// Do nothing: IllegalStateException may be thrown if we currently shutdown.
		}
		closed = true;
		if (bound && address != null) {
			synchronized(getClass()) {
				// Frees the identifier so it can be bound again in this process.
				boundIdentifiers.remove(address.getSocketIdentifier());
			}
		}
		bound = false;
		// This runs at most once, so the phaser advances exactly once and then terminates.
		shutdownPhaser.arriveAndAwaitAdvance(); // waits for running native operations before destroying the handle
		destroy0();
	}

///////////////// I / O helper classes ///////////////////////////////////////////////////
	
	private final class FileSocketInputStream extends InputStream {
		
		private boolean streamClosed = false;
		private byte[] buf = new byte[1];

		// Blocking read of one byte
		@Override
		public synchronized int read() throws IOException {
			
			// Reuses the one-byte buffer. The method is synchronized so concurrent single-byte
			// reads cannot share it.
			int numRead = read(buf, 0, 1);
			// A native result of 0 is also treated as end of stream.
			if (numRead <= 0) {
				return -1;
			}
			// For example, byte 0xFF returns 255, not -1, so it cannot be mistaken for end of
			// stream.
			return (buf[0]) & 0xFF; // force conversion to unsigned byte
		}
		
		@Override
		public synchronized int read(byte[] b, int off, int len) throws IOException {
			if (streamClosed) {
				throw new IOException("InputStream is closed.");
			}
			// The (off + len) < 0 test catches int overflow, for example off = 1 with len =
			// Integer.MAX_VALUE.
			if ((off < 0) || (off > b.length) || (len < 0) || 
				((off + len) > b.length) || ((off + len) < 0)) 
			{
				throw new IndexOutOfBoundsException();
			}
			else if (len == 0) {
				// Returns without registering with the phaser or calling native code.
				return 0;
			}
			if (shutdownPhaser.register() < 0) {
				throw new IOException("InputStream is shutting down.");
			}
			
			try {
				// recvTimeout is read at call time, so 0 waits indefinitely.
				return read0(b, off, len, recvTimeout); // throws IOExceptions
			} finally {
				shutdownPhaser.arriveAndDeregister();
			}
		}
		
		@Override
		public int available() throws IOException{
			// Not synchronized, so it may run concurrently with read. The phaser still keeps the
			// handle alive until it returns.
			if (streamClosed) {
				throw new IOException("InputStream is closed.");
			}
			if (shutdownPhaser.register() < 0) {
				throw new IOException("InputStream is shutting down.");
			}
			try {
				return available0();
			} finally {
				shutdownPhaser.arriveAndDeregister();
			}
		}
		
		// Ensures that read throws an Exception immediately.
		@Override
		public void close() throws IOException {
			if (streamClosed) {
				return;
			}
			// Set before closing the socket so that repeated calls return at once.
			streamClosed = true;
			// closing the stream closes the whole socket
			FileSocketImpl.this.close(); // throws IOExceptions
		}
	}
	
	private final class FileSocketOutputStream extends OutputStream {
		
		private boolean streamClosed = false;
		private byte[] buf = new byte[1];
		
		// Blocking write of a byte
		@Override
		public synchronized void write(int b) throws IOException {
			// Only the low 8 bits of b are written, as the OutputStream contract requires.
			buf[0] = (byte) b;
			write(buf, 0, 1);
		}
		
		@Override
		public synchronized void write(byte[] b, int off, int len) throws IOException {
			if (streamClosed) {
				throw new FileSocketException("OutputStream is closed.");
			}
			if (shutdownPhaser.register() < 0) {
				throw new IOException("InputStream is shutting down.");
			}
			try {
				// A negative native result becomes an exception. A non-negative count is not
				// checked further.
				if (write0(b, off, len, sendTimeout) < 0) {
					throw new FileSocketException("Unspecific error while writing");
				}
			} finally {
				shutdownPhaser.arriveAndDeregister();
			}
		}
		
		// Ensures that write throws an Exception immediately.
		@Override
		public void close() throws IOException {
			if (streamClosed) {
				return;
			}
			// Closing the output stream closes the whole socket, input included.
			streamClosed = true;
			FileSocketImpl.this.close(); // throws IOExceptions
		}
	}

	@Override
	public String toString() {
		String handle;
		if (fileSocket_pd != 0) {
			handle = Long.toString(fileSocket_pd);
		}
		else {
			handle = "<none>";
		}
		String identifier;
		if (address != null) {
			identifier = address.getSocketIdentifier();
		}
		else {
			identifier = "<none>";
		}
		return "[handle=" + handle + 
			   "; identifier=" + identifier +
			   "; connected=" + connected + 
			   "; bound=" + bound + "]"; 
	}

/////////////////////////////////////////////////////////////////////////////////////////////
//////////////////// native methods /////////////////////////////////////////////////////////
	// creates a socket identifier
	static native String createIdentifier(String name);
	
	// Initializes the native side
	private static native void init0();
	// Creates a socket on c level
	private native void create0() throws IOException;
	// binds a server socket, thus initiating a named filesystem object and listen to connections
	private native void bind0(String socketIdentifier, int backlog, boolean restrictAccess) throws IOException;
	// Tries to connect to a named filesystem object; throws when the server socket does not exist.
	private native void connect0(String socketIdentifier, int timeout) throws IOException;
	// accept incoming connection; blocking
	private native FileSocketImpl accept0() throws IOException;
	// read with timeout; returns the number of bytes read
	private native int read0(byte b[], int offset, int length, int timeout) throws IOException;
	// write with timeout; a negative result signals an error
	private native int write0(byte b[], int offset, int length, int timeout) throws IOException;
	private native int available0();
	// closes the socket on C level
	private native void close0() throws IOException;
	// releases the native socket resources
	private native void destroy0();
}
