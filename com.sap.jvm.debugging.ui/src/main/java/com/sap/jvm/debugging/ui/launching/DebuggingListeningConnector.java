/*
 * Accepts a single JDWP connection on a local server socket and hands it to a debugging backend
 * instead of returning a real JDI virtual machine. startListening reads the port from the
 * arguments and binds the server socket. accept then reads the timeout, waits for a client, swaps
 * handshakes, and starts a daemon thread that joins the accepted socket to one end of a
 * PipedSocket through the controller factory. The other end is returned wrapped in a
 * DummyVirtualMachine. Port, timeout and the server socket are shared instance state, so accept
 * relies on startListening having run, and stopListening drops the socket.
 */
package com.sap.jvm.debugging.ui.launching;

import com.sap.jvm.debugging.controller.DebuggingController;
import com.sap.jvm.debugging.controller.DebuggingControllerFactory;
import com.sap.jvm.util.misc.PipedSocket;
import com.sap.jvm.util.misc.SocketAdapterFactory;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.IllegalConnectorArgumentsException;
import com.sun.jdi.connect.ListeningConnector;
import com.sun.jdi.connect.Transport;
import com.sun.jdi.connect.TransportTimeoutException;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.jdi.internal.connect.SocketListeningConnectorImpl;

/**
 * Listening connector for debugging sessions. An accepted JDWP connection is handed to a debugging
 * backend started in a separate thread, and the returned {@link DummyVirtualMachine} carries the
 * connection to that backend.
 */
public final class DebuggingListeningConnector implements ListeningConnector {

	/** Transport used for connections to JVM */
	private final Transport transport = new Transport() {
		// Transport name reported to JDI clients.
		public String name() { return "dt_socket"; }
	};

	/** Used to implement standard options only */
	private final SocketListeningConnectorImpl standardConnector = new SocketListeningConnectorImpl(null);

	/** Port number for accepting JDWP connections */
	private int port = -1;

	/** Timeout for accepting JDWP connections */
	private int timeout = -1;

	/** Listening socket for accepting JDWP connections */
	private ServerSocket serverSocket;

	/** Directory passed to the debugging backend */
	private final File workspace;

	/**
	 * Constructor
	 *
	 * @param workspace A directory intended for any storage needed by the backend.
	 */
	public DebuggingListeningConnector(File workspace) {
		this.workspace = workspace;
	}

	@Override
	public Map<String, Argument> defaultArguments() {
		// Argument set, description and name all come from the standard socket listening
		// connector; getConnectionArguments later looks up the "port" and "timeout" entries by
		// key.
		return standardConnector.defaultArguments();
	}

	@Override
	public String description() {
		return standardConnector.description();
	}

	@Override
	public String name() {
		return standardConnector.name();
	}

	@Override
	public Transport transport() {
		return transport;
	}

	@Override
	public VirtualMachine accept(Map<String, ? extends Argument> args) throws IOException, IllegalConnectorArgumentsException {
		getConnectionArguments(args);
		// Only a positive timeout is applied. A value of 0 leaves the server socket's existing
		// timeout, which on a fresh socket means waiting without limit.
		if (timeout > 0) {
			serverSocket.setSoTimeout(timeout);
		}
		try {
			Socket socket = serverSocket.accept();

			performHandshake(socket);
			PipedSocket ps = new PipedSocket();
			// The backend is set up on its own thread so accept returns at once. An IOException
			// there becomes a RuntimeException that ends that thread, not an error from accept.
			Thread starter = new Thread(new Runnable() {
				public void run() {
					try {
						DebuggingControllerFactory.establishConnectionForEclipseLaunching(ps.leftSide(),
								SocketAdapterFactory.getForSocket(socket), workspace);
					} catch (IOException e) {
						throw new RuntimeException(e);
					}

				}
			}, "Debugging-Backend-Starter");
			starter.setDaemon(true);
			starter.start();
			return new DummyVirtualMachine(ps.rightSide());
		} catch (SocketTimeoutException e) {
			// Turns the socket timeout into the JDI timeout type that callers of accept expect.
			throw new TransportTimeoutException();
		}
	}

	@Override
	public String startListening(Map<String, ? extends Argument> args) throws IOException, IllegalConnectorArgumentsException {
		getConnectionArguments(args);
		// Port 0 lets the system choose a free port, and the returned address names the port
		// actually bound, e.g. localhost:51234.
		serverSocket = new ServerSocket(port);
		return "localhost:" + serverSocket.getLocalPort();
	}

	@Override
	public void stopListening(Map<String, ? extends Argument> args) throws IOException, IllegalConnectorArgumentsException {
		// The null check makes repeated calls harmless; the arguments are ignored.
		if (serverSocket != null) {
			serverSocket.close();
			serverSocket = null;
		}
	}

	@Override
	public boolean supportsMultipleConnections() {
		return false;
	}

	/**
	 * A missing entry, or one without a value, becomes 0. An entry that is not an IntegerArgument
	 * fails with ClassCastException.
	 */
	private void getConnectionArguments(Map<String, ? extends Argument> args) {
		IntegerArgument portArgument = (IntegerArgument)args.get("port");
		if (portArgument != null && portArgument.value() != null) {
			port = portArgument.intValue();
		} else {
			port = 0;
		}

		IntegerArgument timeoutArgument = (IntegerArgument)args.get("timeout");
		if (timeoutArgument != null && timeoutArgument.value() != null) {
			timeout = timeoutArgument.intValue();
		} else {
			timeout = 0;
		}
	}

	private static void performHandshake(Socket socket) throws IOException {
		// send handshake
		DataOutputStream dataOut = new DataOutputStream(socket.getOutputStream());
		dataOut.write(DebuggingController.JDWP_HANDSHAKE);
		dataOut.flush();

		// read handshake
		byte[] handshake = new byte[DebuggingController.JDWP_HANDSHAKE.length];
		// Reads until the full handshake length has arrived, since one read may return fewer
		// bytes; end of stream before that is an error.
		int offset = 0, length = handshake.length;
		while (length > 0) {
			int result = socket.getInputStream().read(handshake, offset, length);
			if (result < 0)
				throw new IOException("Connection closed before end of handshake");
			offset += result;
			length -= result;
		}

		// check handshake
		if (!Arrays.equals(handshake, DebuggingController.JDWP_HANDSHAKE))
			throw new IOException("Received unexpected handshake: " + Arrays.toString(handshake));
	}
}
