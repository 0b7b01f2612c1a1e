/*
 * Creates the RMI server sockets for a monitoring endpoint and, unless no check is configured,
 * wraps accept so each incoming connection is vetted before it is handed out. The constructor
 * fixes the policy (password, local-only, new-protocol handler) and derives usePlainSocket.
 * createServerSocket then opens either the requested port or the first port in portRange that
 * opens, and records it in lastPort. The inner server socket reads the same outer fields on each
 * accept.
 */
package com.sap.jvm.impl.monitor.transport;

import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIServerSocketFactory;

public class JvmmondServerSocketFactory implements RMIServerSocketFactory {

	private final PortRange portRange;
	/**
	 * Stays -1 until a socket is opened while a port range is set; the branch without a range
	 * never updates it.
	 */
	private int lastPort = -1;
	private final String password;
	private final boolean enforceLocal;
	private final boolean usePlainSocket;
	private final NewProtocolHandlerStarter nphs;
	// how long accept waits for a client's answers, so a silent client does not hold it up
	private static final int handshakeTimeoutMs = 5000;

	public JvmmondServerSocketFactory(String password, boolean enforceLocal, NewProtocolHandlerStarter nphs,
			PortRange portRange) {

		// A password check and a new-protocol handshake cannot be combined in one factory.
		if (password != null && nphs != null) {
			throw new IllegalArgumentException(
					"Socket password authentication and new protocol handshaking not allowed in one server socket.");
		}
		this.password = password;
		this.enforceLocal = enforceLocal;
		this.nphs = nphs;
		this.portRange = portRange;

		// Plain java.net sockets are used only when no check at all is needed; otherwise
		// JvmmondServerSocket performs the checks in accept.
		this.usePlainSocket = password == null && !enforceLocal && nphs == null;
	}


	public int getLastPort() {
		return lastPort;
	}


	@Override
	public ServerSocket createServerSocket(final int port) throws IOException {

		if (portRange != null) {
			final Tracer trc = Trace.get(getClass());

			// A positive port is used as given, while 0 or less scans the range. Example: range
			// 5000 to 5002 with 5000 busy tries 5000, then returns a socket on 5001 and sets
			// lastPort to 5001.
			if (port > 0) {
				trc.debug(() -> "Trying to open server on port " + port + "...");
				final ServerSocket resultServer = usePlainSocket ? new ServerSocket(port) : new JvmmondServerSocket(
						port);
				lastPort = port;
				return resultServer;

			} else {
				IOException lastException = null;
				int testPort = portRange.getFromPort();
				while (testPort <= portRange.getToPort()) {
					try {
						final int currPort = testPort;
						trc.debug(() -> "Trying to open server on port " + currPort + "...");
						final ServerSocket resultServer = usePlainSocket ? new ServerSocket(testPort)
								: new JvmmondServerSocket(testPort);
						lastPort = testPort;
						return resultServer;
					} catch (IOException ex) {
						trc.debug(() -> "Not successful: " + ex.getMessage() + ".");
						lastException = ex;
						testPort++;
					}

				}

				trc.error(() -> "Port range seems to be exhausted.");
				// Rethrows the failure of the last port tried.
				throw lastException;
			}
		} else {
			Trace.get(getClass()).debug(() -> "Opening server socket on port " + port + "...");
			if (usePlainSocket) {
				return new ServerSocket(port);
			} else {
				return new JvmmondServerSocket(port);
			}
		}
	}

	@Override
	public int hashCode() {
		// Only password and enforceLocal take part in hashCode and equals, so factories that
		// differ only in nphs or portRange count as equal.
		return password == null ? Boolean.hashCode(enforceLocal) : password.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || this.getClass() != obj.getClass())
			return false;
		else {
			final JvmmondServerSocketFactory jsf = (JvmmondServerSocketFactory) obj;
			return this.enforceLocal == jsf.enforceLocal &&
					(this.password == null && jsf.password == null
							|| this.password != null && this.password.equals(jsf.password));
		}
	}

	public interface NewProtocolHandlerStarter {
		public void start(Socket s) throws IOException;
	}

	public class JvmmondServerSocket extends ServerSocket {

		public JvmmondServerSocket(int port) throws IOException {
			super(port);
		}

		@Override
		public Socket accept() throws IOException {
			if (usePlainSocket) {
				return super.accept();
			} else {
				// Loops because a connection taken over by the new-protocol handler is not
				// returned; accept then waits for the next client.
				while (true) {
					final JvmmondSocket s = new JvmmondSocket(password, nphs != null);
					implAccept(s);
					// The timeout covers only the authentication and handshake reads; it is reset
					// to 0, meaning no timeout, before the socket is handed on.
					s.setSoTimeout(handshakeTimeoutMs);
					// check if local address
					if (enforceLocal && !JvmmondSocketTools.isLocalAddress(s.getInetAddress())) {
						s.close();
						final String message = "blocked extern connection request.";
						Trace.get(getClass()).debug(message);
						throw new IOException(message);
					}

					// check authentication
					if (password != null && !s.authenticationRequest()) {
						s.close();
						final String message = "blocked connection request with wrong password.";
						Trace.get(getClass()).debug(message);
						throw new IOException(message);
					}

					// check for higher protocol request
					if (nphs != null && JvmmondSocketTools.newProtocolHandshake(s)) {
						s.setSoTimeout(0);
						nphs.start(s);
					} else {
						s.setSoTimeout(0);
						return s;
					}
				}
			}
		}
	}

}
