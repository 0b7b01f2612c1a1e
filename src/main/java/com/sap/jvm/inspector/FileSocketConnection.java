package com.sap.jvm.inspector;

import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;
import java.net.Socket;

/**
 * The <code>FileSocketConnection</code> class is a convenience class to access the file socket functionality of the
 * OS process inspector. All calls are forwarded to a dynamically loaded implementation class.
 */
public class FileSocketConnection {
	
	/** Name of implementation class */
	private static final String IMPLEMENTATION_CLASS = "com.sap.jvm.impl.FileSocketConnectionImpl";
	
	/** The actual implementation */
	private static FileSocketConnectionDelegate delegate = Factory.getInstance();
	
	/** This class is to be used in the Singleton pattern to load the class */
	private static class Factory {

		/**
		 * Method to access the instance of the {@link FileSocketConnectionDelegate}.
		 * @return the instance of the class {@link FileSocketConnectionDelegate}, or null if it could not be loaded.
		 */
		static FileSocketConnectionDelegate getInstance() {
			
			// The implementation is looked up by name at runtime, so this class loads without a
			// compile-time dependency on it. The named class needs a public no-argument
			// constructor.
			try {
				final Class clazz = Class.forName(IMPLEMENTATION_CLASS);
				// A class that does not implement FileSocketConnectionDelegate fails this cast
				// with ClassCastException. That exception is not caught, so class initialization
				// fails.
				return (FileSocketConnectionDelegate) clazz.newInstance();

			} catch (final ClassNotFoundException ex) {
                // Load failures are only logged. The method then returns null, and the class still
                // initializes.
                final Tracer tracer = TracerFactory.get(FileSocketConnection.class);
                tracer.error("Cannot find the implementation class", ex);
			} catch (final InstantiationException ex) {
                final Tracer tracer = TracerFactory.get(FileSocketConnection.class);
                tracer.error("Cannot instantiate the implementation class", ex);
			} catch (final IllegalAccessException ex) {
                final Tracer tracer = TracerFactory.get(FileSocketConnection.class);
                tracer.error("Cannot access the implementation class", ex);
			}

			// Reached only after one of the three caught exceptions.
			return null;

		}
		
	}
	
	/** Interface that the dynamic instantiated class must implement */
	public interface FileSocketConnectionDelegate {
		
		/**
		 * Connects to a specified pid or file, using the given timeout.
		 * @param identifyer - the identifier of the specified pid or file.
		 * @param timeout the timeout in milliseconds we try to connect.
		 * @return a <code>SocketAdapter</code> - access to the connected endpoint.
		 * @throws IOException - when no connection could be established.
		 */
		SocketAdapter createFileSocketConnection(String identifyer, int timeout)
		  throws IOException;
		
		/**
		 * Probe the socket with the given identifier (pid).
		 * @param identifyer Identifier (pid)
		 * @param timeout The timeout
		 * @return true if connection could be established, otherwise false
		 */
		boolean testFileSocketServer(String identifyer, int timeout);
		
		/**
		 * Create the adapter for a raw socket.
		 * @param rawSocket Raw socket
		 * @return the adapter
		 * @throws IOException If an I/O error occurred
		 */
		SocketAdapter createSocketAdapter(Socket rawSocket) throws IOException;

		/**
		 * Create the file socket server for the given identifier (pid).
		 * @param identifier Identifier (pid)
		 * @return the socket server as raw socket
		 * @throws IOException If the creation of the server socket failed
		 */
		Object createFileSocketServer(String identifier) throws IOException;
		
		/**
		 * Get the next connection from the file socket server.
		 * @param socketServer the socket server (provided by <code>createFileSocketServer(String)</code>)
		 * @param timeout The timeout to wait until giving up
		 * @return the adapter to the client connection
		 * @throws IOException If an error occurred
		 */
		SocketAdapter createFileSocketServerConnection(Object socketServer, int timeout)
		  throws IOException;
		
	}
	
	/**
	 * Connect to a specified pid or file, using the given timeout.
	 * @param identifyer - the identifier of the specified pid or file.
	 * @param timeout the timeout in milliseconds we try to connect.
	 * @return a <code>SocketAdapter</code> - access to the connected endpoint.
	 * @throws IOException - when no connection could be established.
	 */
	public static SocketAdapter createFileSocketConnection(final String identifyer, final int timeout)
	 throws IOException {
		// delegate is assigned only in its declaration, during class initialization, so it is
		// already set before any of these static methods runs.
		return delegate.createFileSocketConnection(identifyer, timeout);
	}
	
	/**
	 * Probe the socket with the given identifier (pid).
	 * @param identifyer Identifier (pid)
	 * @param timeout The timeout
	 * @return true if connection could be established, otherwise false
	 */
	public static boolean testFileSocketServer(final String identifyer, final int timeout) {
		// Unlike the other forwarding methods, this probe declares no IOException and reports the
		// outcome through its boolean result.
		return delegate.testFileSocketServer(identifyer, timeout);
	}
	
	/**
	 * Create the adapter for a raw socket.
	 * @param rawSocket Raw socket
	 * @return the adapter
	 * @throws IOException If an I/O error occurred
	 */
	public static SocketAdapter createSocketAdapter(final Socket rawSocket) throws IOException {
		return delegate.createSocketAdapter(rawSocket);
	}
	
	/**
	 * Create the file socket server for the given identifier (pid).
	 * @param identifier Identifier (pid)
	 * @return the socket server as raw socket
	 * @throws IOException If the creation of the server socket failed
	 */
	public static Object createFileSocketServer(String identifier) throws IOException {
		// The returned object is opaque here. It is meant to be handed back unchanged to
		// createFileSocketServerConnection.
		return delegate.createFileSocketServer(identifier);
	}
	
	/**
	 * Get the next connection from the file socket server.
	 * @param socketServer the socket server (provided by <code>createFileSocketServer(String)</code>)
	 * @param timeout The timeout to wait until giving up
	 * @return the adapter to the client connection
	 * @throws IOException If an error occurred
	 */
	public static SocketAdapter createFileSocketServerConnection(final Object socketServer, final int timeout)
	  throws IOException {
		return delegate.createFileSocketServerConnection(socketServer, timeout);
	}
}
