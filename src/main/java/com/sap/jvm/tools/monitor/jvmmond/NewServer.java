package com.sap.jvm.tools.monitor.jvmmond;

import com.sap.jvm.impl.internals.InternalsProviderImpl;
import com.sap.jvm.impl.monitor.transport.JvmmondSocketTools;
import com.sap.jvm.inspector.filesocket.FileSocketConnection;
import com.sap.jvm.inspector.jvmmon.MonitoringController.BoardChanges;
import com.sap.jvm.inspector.jvmmon.BoardWrapper;
import com.sap.jvm.inspector.jvmmon.ControllerFallbacks;
import com.sap.jvm.inspector.jvmmon.JvmmondUtils;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.inspector.jvmmon.MonitoringController;
import com.sap.jvm.inspector.jvmmon.SimplePacketReader;
import com.sap.jvm.inspector.jvmmon.SimplePacketWriter;
import com.sap.jvm.internals.VmInternals;
import com.sap.jvm.monitor.cluster.Cluster;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.SocketAdapterFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Implements a handler for Jvmmond client connections.
 */
public class NewServer {

	/**
	 * Only logging goes through this; it never affects what is sent to the client.
	 */
	private static final Tracer trc = Trace.get(NewServer.class);

	private final String password;  // the authentication password to use or null if no authentication is required
	/**
	 * Refilled on every authentication info request and set to null after the first authentication
	 * attempt.
	 */
	private byte[] salt;
	/**
	 * SHA-256 of salt followed by the UTF-8 password, so always 32 bytes; null whenever no
	 * challenge is pending.
	 */
	private byte[] expectedResponse;
	private Socket socket;
	private boolean authenticated;
	private SimplePacketReader reader;
	private SimplePacketWriter writer;
	private final long initialTime;
	private final long maxAuthenticationTime;
	private final MonitoringController controller;

	/**
	 * Creates a new Server instance to handle the client connection on the given socket.
	 * 
	 * @param password The authentication password to require from clients, may be null to disable authentication
	 * @param socket The socket to the client
	 * @throws IOException If setting up the server fails
	 */
	public NewServer(String password, Socket socket) throws IOException {
		this.socket = socket;
		this.password = password;
		this.initialTime = System.currentTimeMillis();
		// 30 * 1000 = 30000 ms, measured from construction, so handshake time counts toward it.
		this.maxAuthenticationTime = 30 * 1000; // max. half a minute to authenticate
		this.salt = new byte[16];
		// One controller per connection, kept for the whole session so repeated board queries use
		// the same instance.
		this.controller = MonitoringController.getForLocal();
	}

	// larger handler loop in case of new protocol
	void handlerLoop() {
		Thread.currentThread().setName("Jvmmond-ProtocolHandler-" + socket.getInetAddress() + ":" + socket.getPort());
		try (MonitoringController ctrl = controller) {
			reader = new SimplePacketReader(socket.getInputStream());
			writer = new SimplePacketWriter(socket.getOutputStream());
			if (!preAuthentificationLoop()) {
				socket.close();
				return;
			}
			if (postAuthentificationLoop()) {
				socket.close();
			}
		} catch (IOException e) {
			trc.error(e);
		}
	}

	/**
	 * Used by the standalone listener. A failed handshake closes the socket before any packet is
	 * read.
	 */
	void runHandlerWithHandshake() {
		if (!JvmmondSocketTools.newProtocolHandshake(socket)) {
			System.out.println("Jvmmond protocol handshake from " + socket.getInetAddress() + ":" + socket.getPort() + " failed.");
			try {
				socket.close();
				controller.close();
			} catch (IOException e) {
				trc.warn(e);
			}
			return;
		}
		handlerLoop();
	}

	/**
	 * One acceptor thread for the listening socket and one new thread per accepted client. An
	 * accept failure is logged and the loop keeps accepting.
	 */
	public static void start(int port, String password) throws IOException {
		final ServerSocket ss = new ServerSocket(port);
		final Thread acceptorThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						try {
							final NewServer ns = new NewServer(password, ss.accept());
							new Thread(() -> ns.runHandlerWithHandshake()).start();
						} catch (IOException e) {
							Trace.get(NewServer.class).warn(e);
						}
					}
				} finally {
					try {
						// Reached only when an unchecked exception ends the accept loop.
						ss.close();
					} catch (IOException e) {
						Trace.get(NewServer.class).warn(e);
					}
				}
			}
		}, "Jvmmond-ServerSocket-Handler");
		// A daemon thread, so the listener never keeps the JVM alive.
		acceptorThread.setDaemon(true);
		acceptorThread.start();
	}

	// initial loop to handle authentication requests
	private boolean preAuthentificationLoop() throws IOException {
		// With a null password the loop below never runs and every request is allowed straight
		// away.
		authenticated = password == null;
		boolean isFirstTry = false;
		// Handle all incoming requests that are allowed without authentication
		while (!authenticated) {
			// bound the wait for the next packet by the time left to authenticate
			long remaining = maxAuthenticationTime - (System.currentTimeMillis() - initialTime);
			socket.setSoTimeout((int) Math.max(1, remaining));
			final int tag;
			try {
				tag = reader.getPacket();
			} catch (SocketTimeoutException e) {
				trc.debug(() -> "Authentication timeout while waiting for a packet");
				return false;
			}

			// check for timeout in case client took too long for authentication
			long elapsed = System.currentTimeMillis() - initialTime;
			if (elapsed >= maxAuthenticationTime) {
				trc.debug(() -> "Authentication timeout (elapsed " + elapsed + ", max " +  " " + maxAuthenticationTime);
				return false;
			}
			trc.debug(() -> "Handling in pre auth loop " + tag);

			switch (tag) {
			case 101: // authentication info request
				handleAuthenticationInfoRequest();
				break;
			case 103: // authentication request
				if (!handleAuthenticationRequest()) {
					// allow and handle another authentication try
					if (isFirstTry) {
						isFirstTry = false;
					} else {
						return false;
					}
				}
				break;
			default:  // any other request before authentication is rejected
				// Only tags 101 and 103 are accepted before authentication; any other tag ends the
				// connection.
				return false;
			}
		}
		socket.setSoTimeout(0);
		return true;
	}

	// after the authentification, the main loop is used
	private boolean postAuthentificationLoop() throws IOException {
		// after authentication, change to default packet handling loop
		while (true) {
			final int tag;
			try {
				tag = reader.getPacket();
			} catch (IOException e) {
				// Client probably disconnected, no harm done because nothing was written outside of packets
				trc.debug(e, "Caught exception reading the next packet. Connection probably closed by client.");
				// Returning true makes handlerLoop close the socket.
				return true;
			}
			trc.debug(() -> "Handling " + tag);

			switch (tag) {
			case 107: // list available profiling servers
				handleAllBoardsQuery();
				break;
			case 105: // direct the connection to the profiling server
				if (handleDirectProfilingRequest()) {
					// A successful hand-off returns false so handlerLoop leaves the now-forwarding
					// socket open.
					return false;
				}
				break;
			case 112: // direct profiling server communication through jvmmond (legacy)
				if (handleDirectMonitoringRequest()) {
					return false;
				}
				break;
			case 101: // authentication info request
				handleAuthenticationInfoRequest();
				break;
			case 110: // direct debugging request
				if (handleDirectDebuggingRequest()) {
					return false;
				}
			    break;
			default:  // unknown tag, skip the packet
				trc.error(() -> "Unknown tag " + tag);
				// The rest of the unknown packet is skipped so the next tag is read at a packet
				// boundary.
				reader.finishPacket();
				break;
			}
		}
	}

	private void handleAuthenticationInfoRequest() throws IOException {
		// The request carries no payload, so it is fully consumed before the reply is written.
		reader.finishPacket();
		writer.startPacket(102);
		writer.writeInt32(0); // no error
		writer.writeBoolean(password != null);
		if (password != null) {
			try {
				// A fresh 16-byte salt on each info request replaces any earlier challenge.
				SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
				salt = new byte[16];
				sr.nextBytes(salt);
				MessageDigest md = MessageDigest.getInstance("SHA-256");
				md.update(salt);
				expectedResponse = md.digest(password.getBytes(StandardCharsets.UTF_8));
			} catch (NoSuchAlgorithmException e) {
				throw new IOException("Could not instantiate crypto algorithm for Authentication", e);
			}
	
			// The salt is length-prefixed and is sent only when a password is required.
			writer.writeInt32(salt.length);
			writer.writeBytes(salt);
		}
		writer.endPacket(102);
	}

	private boolean handleAuthenticationRequest() throws IOException {
		// An authentication request without a prior info request has no challenge to check against
		// and fails.
		if (expectedResponse == null) {
			return false;
		}
		byte[] response = new byte[expectedResponse.length];
		// Exactly 32 bytes are read, matching the digest length.
		reader.readBytes(response);
		// Every byte is compared and the differences are ORed together without an early exit, so
		// the time taken does not depend on where a mismatch occurs.
		int cmp = 0;
		for (int i = 0; i < response.length; i++) {
			cmp |= response[i] ^ expectedResponse[i];
		}
		// One challenge allows one answer; a new attempt needs a new info request.
		expectedResponse = null;
		salt = null; // prevent another authentication try
		reader.finishPacket();
		if (cmp == 0) {
			authenticated = true;
		}
		// The 104 reply is sent on both success and failure.
		writer.startPacket(104);
		writer.writeBoolean(authenticated);
		writer.endPacket(104);
		return authenticated;
	}

	private boolean handleDirectProfilingRequest() throws IOException {
		int pid = reader.readInt32(); // read the process ID
		reader.finishPacket();

		// request a direct connection
		SocketAdapter adapter = null;
		IOException exc = null;
		boolean success = false;
		try {
			adapter = FileSocketConnection.connectToPid(pid, 10000);
			success = true;
		} catch (IOException e) {
			exc = e;
		}

		// answer the direct profiling request with the resulting socket
		writer.startPacket(106);
		writer.writeBoolean(success);
		writer.writeInt32(pid);
		writer.writeBoolean(adapter != null);
		writer.writeException(exc);
		if (exc != null) {
			writer.writeString(exc.getMessage());
		}
		writer.endPacket(106);

		// from now on, forward the raw data until the connection is closed
		if (success) {
			// From here on the streams carry raw bytes, so the packet reader and writer stop
			// framing them.
			reader.detach();
			writer.detach();
			JvmmondUtils.connect(adapter.getInputStream(), adapter.getOutputStream(), socket.getInputStream(), socket.getOutputStream());
		}

		return success;
	}

	private boolean handleDirectMonitoringRequest() throws IOException {
		int pid = reader.readInt32(); // read the process ID
		reader.finishPacket();

		MonitoredVm vm;
		// A temporary controller, closed right after the lookup, separate from this connection's
		// controller.
		try (MonitoringController tmpCtrl = MonitoringController.getForLocal()) {
			vm = tmpCtrl.getVmForPid(pid, true);
			trc.debug(() -> "Got VM for pid " + pid + " from MonitoringController: " + vm);
		}
		Vm legacyVm = null;
		VmInternals vmInternals = null;
		SocketAdapter adapter = null;
		boolean success = false;
		// The legacy Vm route is tried only for a known VM whose board lacks the legacy-monitoring
		// flag. Otherwise, or if the route fails, the file-socket route is used.
		if (vm != null && !vm.getBoard().getBoolean("PROFILING_SERVER_SUPPORTS_LEGACY_MONITORING_OPERATIONS", false)) {
			// The fallback for JVMs that do not support the V4 attach mode is the modern implementation of the API
			// in the client when connecting to a legacy server. Hence we supply the legacy Vm object for this pid.
			// In case this fails, fall back to the V4 attach mode which simulates a profiling server for monitoring.
			trc.debug(() -> "Trying to get the legacy VM object for pid " + pid);
			// NOTE: this potentially involves attaching to the VM, too
			legacyVm = Cluster.getVm(pid);
			success = legacyVm != null;
			vmInternals = InternalsProviderImpl.get().getVmInternalsByProcessId(pid);
			trc.debug(() -> "Got the legacy VM object for pid " + pid);
		}
		if (legacyVm == null) {
			// try the modern monitoring V4 attach mode
			trc.debug(() -> "Trying to get the file socket for a monitoring connection for pid " + pid);
			try {
				adapter = FileSocketConnection.connectToPid(pid, 10000);
				success = true;
			} catch (IOException e) {
				// On failure success stays false, but the 113 reply is still sent.
				e.printStackTrace();
				// otherwise ignore the exception
			}
		}

		// answer the direct monitoring request
		writer.startPacket(113);
		writer.writeBoolean(success);
		writer.writeInt32(pid);
		writer.endPacket(113);

		// from now on, forward the raw data until the connection is closed
		if (legacyVm != null) {
			reader.detach();
			writer.detach();
			// For the legacy route this client socket itself is wrapped and served by the
			// simulated profiling server.
			adapter = SocketAdapterFactory.getForSocket(socket);
			ControllerFallbacks.simulateProfilingServerForMonitoring(adapter, legacyVm, vmInternals);
		} else if (adapter != null) {
			reader.detach();
			writer.detach();
			JvmmondUtils.connect(adapter.getInputStream(), adapter.getOutputStream(), socket.getInputStream(), socket.getOutputStream());
		}

		return success;
	}

	private boolean handleDirectDebuggingRequest() throws IOException {
		int pid = reader.readInt32(); // read the process ID
		final SuspendPolicy sp;
		// The suspend policy byte is optional; without it SUSPEND_ALL is used.
		if (reader.hasMoreData()) {
			sp =  SuspendPolicy.getByIndex(reader.readInt8());
		} else {
			// use default
			sp = SuspendPolicy.SUSPEND_ALL;
		}
		reader.finishPacket();

		// request a direct connection
		SocketAdapter adapter = null;
		IOException exc = null;
		boolean success = false;
		try {
			adapter = FileSocketConnection.connectToPid(pid, 10000);
			// If this write fails, the adapter exists but success is false, so the 111 reply can
			// report an adapter alongside an error.
			adapter.getOutputStream().write(JvmmondUtils.getChangeToDebuggingCommand(sp));
			success = true;
		} catch (IOException e) {
			exc = e;
		}

		// answer the direct connect request with the resulting socket
		writer.startPacket(111);
		writer.writeBoolean(success);
		writer.writeInt32(pid);
		writer.writeBoolean(adapter != null);
		writer.writeException(exc);
		if (exc != null) {
			writer.writeString(exc.getMessage());
		}
		writer.endPacket(111);

		// from now on, forward the raw data until the connection is closed
		if (success) {
			reader.detach();
			writer.detach();
			JvmmondUtils.connect(adapter.getInputStream(), adapter.getOutputStream(), socket.getInputStream(),
					socket.getOutputStream());
		}
		return success;
	}

	/**
	 * The board is written as a 0 byte (uncompressed), the length, then the first len bytes of
	 * data, since the buffer may be longer than the board.
	 */
	private void writeBoard(BoardWrapper board) throws IOException {
		byte[] data = board.getBoardData();
		int len = board.getBoardSize();

		writer.writeInt8((byte)0); // no compression
		writer.writeInt32(len);
		writer.writeBytes(data, 0, len);
	}

	private void handleAllBoardsQuery() throws IOException {
		reader.finishPacket();
		BoardChanges changes = controller.getChanges();

		trc.debug(() -> "Handling all boards query");

		// Reply 108 has three count-prefixed sections: new, changed, and deleted boards. Only
		// changed boards put their pid in front of the board data.
		writer.startPacket(108);

		writer.writeInt32(changes.newBoards.length);
		for (BoardWrapper board : changes.newBoards) {
			trc.debug(() -> "Found new board with pid " + board.getPid());
			writeBoard(board);
		}

		writer.writeInt32(changes.changedBoards.length);
		for (MonitoringController.BoardChange change : changes.changedBoards) {
			int pid = change.oldBoard.getPid(); // changed boards are written with their PID first
			trc.debug(() -> "Found changed board with pid " + pid);
			BoardWrapper board = change.newBoard;
			writer.writeInt32(pid);
			writeBoard(board);
		}

		writer.writeInt32(changes.deletedBoards.length);
		for (BoardWrapper board : changes.deletedBoards) {
			trc.debug(() -> "Found deleted board with pid " + board.getPid());
			writeBoard(board);
		}

		writer.endPacket(108);
	}
}
