/*
 * Provides a JDI transport that opens a socket, either by attaching or by accepting, performs the
 * JDWP handshake on it and then hands its streams to the RemoteController. The controller splits
 * profiling traffic from JDWP traffic. The debugger gets a JDIDebuggingConnection that reads and
 * writes JDWP packets through the controller's DebuggingConnection. setResumeIgnore, resumeVM and
 * writePacket share the resumeIgnore flag and the current connection under the service's monitor:
 * the next debugger VirtualMachine.Resume is rewritten into a command without effect, and resumeVM
 * later sends its own Resume with a reserved packet id, whose reply readPacket drops.
 */
package com.sap.jvm.profiling.ui.connection;

import com.sap.jvm.profiling.DebuggingConnection;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sun.jdi.connect.spi.ClosedConnectionException;
import com.sun.jdi.connect.spi.Connection;
import com.sun.jdi.connect.spi.TransportService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A socket transport whose one connection carries both JDWP and the profiling protocol. The socket
 * is handed to the profiling controller, which separates the profiling packets from the JDWP
 * packets; the debugger reads and writes JDWP through {@link JDIDebuggingConnection}.
 */
public class ProfilingTransportService extends TransportService {

	/**
	 * The handshake is symmetric: these bytes are sent and must come back unchanged.
	 */
	private static final byte[] JDWP_HANDSHAKE = "JDWP-Handshake".getBytes(StandardCharsets.US_ASCII);
	/**
	 * A JDWP header is a 4-byte length, a 4-byte id and a 1-byte flags field, followed for
	 * commands by the command set at offset 9 and the command at offset 10; Resume carries no
	 * data, so resumeVM's packet is the header alone.
	 */
	private static final int JDWP_HEADER_LENGTH = 11;
	/**
	 * Bit in the flags byte at offset 8 that marks a packet as a reply.
	 */
	private static final int FLAG_REPLY = 0x80;
	private static final int VIRTUAL_MACHINE_COMMAND_SET = 1;
	private static final int RESUME_COMMAND = 9;
	private static final int RELEASE_EVENTS_COMMAND = 16;
	/** Packet id of the resume command sent by resumeVM; the debugger counts its ids up from 1. */
	private static final int RESUME_PACKET_ID = -1;

	private final RemoteController controller;
	/**
	 * The connection made last by connect, null until then; resumeVM reads it under the monitor.
	 */
	private JDIDebuggingConnection connection;
	/**
	 * Set by setResumeIgnore; it is consumed once by takeResumeIgnore or cleared by resumeVM.
	 */
	private boolean resumeIgnore;

	public ProfilingTransportService(RemoteController controller) {
		this.controller = controller;
	}

	@Override
	public String name() {
		return ProfilingAbstractConnector.TRANSPORT_NAME;
	}

	@Override
	public String description() {
		return "Socket transport shared by the debugger and the profiling controller";
	}

	@Override
	public Capabilities capabilities() {
		return new Capabilities() {
			public boolean supportsMultipleConnections() {
				return false;
			}

			public boolean supportsAttachTimeout() {
				return true;
			}

			public boolean supportsAcceptTimeout() {
				return true;
			}

			public boolean supportsHandshakeTimeout() {
				return true;
			}
		};
	}

	/**
	 * @param address - "host:port", or just "port" for the local host
	 */
	@Override
	public Connection attach(String address, long attachTimeout, long handshakeTimeout) throws IOException {
		// Without a colon, colon is -1 and substring(0) gives the whole address as the port, so
		// "8000" means localhost:8000, while "h:8000" gives host "h".
		int colon = address.lastIndexOf(':');
		String host = colon < 0 ? "localhost" : address.substring(0, colon);
		return attach(host, parsePort(address.substring(colon + 1)), attachTimeout, handshakeTimeout);
	}

	public Connection attach(String hostname, int port, long attachTimeout, long handshakeTimeout) throws IOException {
		Socket socket = new Socket();
		// The timeout is narrowed to int; per Socket.connect, 0 waits without limit.
		socket.connect(new InetSocketAddress(hostname, port), (int) attachTimeout);
		return connect(socket, handshakeTimeout);
	}

	@Override
	public ListenKey startListening(String address) throws IOException {
		// A null address listens on port 0, which lets the system choose a free port that the
		// key's address() then reports; any host part of the address is ignored.
		int colon = address == null ? -1 : address.lastIndexOf(':');
		int port = address == null ? 0 : parsePort(address.substring(colon + 1));
		final ServerSocket serverSocket = new ServerSocket(port);
		return new SocketListenKey(serverSocket);
	}

	@Override
	public ListenKey startListening() throws IOException {
		return startListening(null);
	}

	@Override
	public void stopListening(ListenKey listenKey) throws IOException {
		((SocketListenKey) listenKey).serverSocket.close();
	}

	@Override
	public Connection accept(ListenKey listenKey, long acceptTimeout, long handshakeTimeout) throws IOException {
		ServerSocket serverSocket = ((SocketListenKey) listenKey).serverSocket;
		// accept waits at most acceptTimeout milliseconds and throws SocketTimeoutException after
		// that; 0 waits without limit.
		serverSocket.setSoTimeout((int) acceptTimeout);
		return connect(serverSocket.accept(), handshakeTimeout);
	}

	/**
	 * @return the profiling connection of the controller, once a debugger connection is made
	 */
	public com.sap.jvm.profiling.Connection getProfilingConnection() {
		return controller.getConnection();
	}

	/**
	 * The next VirtualMachine.Resume command of the debugger does not reach the VM, so that the VM
	 * stays suspended until {@link #resumeVM()}.
	 */
	public synchronized void setResumeIgnore() {
		resumeIgnore = true;
	}

	/**
	 * Resumes the VM held back by {@link #setResumeIgnore()}.
	 */
	public void resumeVM() {
		JDIDebuggingConnection current;
		// The flag is cleared and the connection taken in one monitor block, so that a concurrent
		// writePacket cannot swallow a Resume after this point; the write itself then happens
		// outside the lock.
		synchronized (this) {
			resumeIgnore = false;
			current = connection;
		}
		// Without a debugger connection there is nothing to resume, but the flag has still been
		// cleared.
		if (current == null) {
			return;
		}
		// Builds a bare command packet: length 11, id -1, flags 0 (the array default), command set
		// 1, command 9.
		byte[] resume = new byte[JDWP_HEADER_LENGTH];
		writeInt(resume, 0, JDWP_HEADER_LENGTH);
		writeInt(resume, 4, RESUME_PACKET_ID);
		resume[9] = VIRTUAL_MACHINE_COMMAND_SET;
		resume[10] = RESUME_COMMAND;
		try {
			current.debuggingConnection().write(resume);
		} catch (IOException e) {
			// A failed write is only traced, not rethrown to the caller.
			com.sap.jvm.tracing.Trace.error(e, "Cannot resume the VM");
		}
	}

	/**
	 * Reads and clears the flag in one step, so each setResumeIgnore swallows at most one Resume.
	 */
	private synchronized boolean takeResumeIgnore() {
		boolean ignore = resumeIgnore;
		resumeIgnore = false;
		return ignore;
	}

	private Connection connect(Socket socket, long handshakeTimeout) throws IOException {
		try {
			// The timeout bounds only the wait for the echo; it is reset to 0 afterwards so that
			// the controller's later reads block without limit.
			socket.setSoTimeout((int) handshakeTimeout);
			socket.getOutputStream().write(JDWP_HANDSHAKE);
			socket.getOutputStream().flush();
			byte[] reply = new byte[JDWP_HANDSHAKE.length];
			int read = 0;
			// read may return fewer bytes than asked for, so the loop runs until all bytes have
			// arrived; -1 means the peer closed the socket.
			while (read < reply.length) {
				int n = socket.getInputStream().read(reply, read, reply.length - read);
				if (n < 0) {
					throw new IOException("Connection closed during the JDWP handshake");
				}
				read += n;
			}
			if (!Arrays.equals(reply, JDWP_HANDSHAKE)) {
				throw new IOException("Invalid JDWP handshake: " + new String(reply, StandardCharsets.US_ASCII));
			}
			socket.setSoTimeout(0);
			// From here the controller works on the streams; any IOException up to and including
			// this call closes the socket before it is rethrown.
			controller.connectDebugging(socket.getInputStream(), socket.getOutputStream());
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		// The cast relies on the controller's connection being a DebuggingConnection once
		// connectDebugging has returned.
		JDIDebuggingConnection result = new JDIDebuggingConnection((DebuggingConnection) controller.getConnection());
		synchronized (this) {
			// Replaces any earlier connection, so resumeVM always writes to the latest one.
			connection = result;
		}
		return result;
	}

	private static int parsePort(String port) {
		try {
			// trim allows spaces such as "host: 8000"; a non-number becomes an unchecked
			// IllegalArgumentException rather than an IOException.
			return Integer.parseInt(port.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Illegal port: " + port);
		}
	}

	private static void writeInt(byte[] packet, int offset, int value) {
		// Big-endian, as JDWP requires: 11 gives 00 00 00 0B and -1 gives FF FF FF FF.
		packet[offset] = (byte) (value >>> 24);
		packet[offset + 1] = (byte) (value >>> 16);
		packet[offset + 2] = (byte) (value >>> 8);
		packet[offset + 3] = (byte) value;
	}

	private static int readInt(byte[] packet, int offset) {
		// Each byte is masked with 0xff so that sign extension does not spill into the higher
		// bits; FF FF FF FF reads back as -1.
		return ((packet[offset] & 0xff) << 24) | ((packet[offset + 1] & 0xff) << 16)
				| ((packet[offset + 2] & 0xff) << 8) | (packet[offset + 3] & 0xff);
	}

	private static final class SocketListenKey extends ListenKey {
		private final ServerSocket serverSocket;

		SocketListenKey(ServerSocket serverSocket) {
			this.serverSocket = serverSocket;
		}

		@Override
		public String address() {
			// Reports only the port, a form that startListening and attach accept back.
			return Integer.toString(serverSocket.getLocalPort());
		}
	}

	/**
	 * The debugger's view of the shared connection: JDWP packets only.
	 */
	public class JDIDebuggingConnection extends Connection {

		private final DebuggingConnection debuggingConnection;

		JDIDebuggingConnection(DebuggingConnection debuggingConnection) {
			this.debuggingConnection = debuggingConnection;
		}

		DebuggingConnection debuggingConnection() {
			return debuggingConnection;
		}

		@Override
		public byte[] readPacket() throws IOException {
			if (!isOpen()) {
				throw new ClosedConnectionException();
			}
			// Loops so that a dropped reply is followed by reading the next packet; any other
			// packet is returned at once.
			while (true) {
				byte[] packet = debuggingConnection.readDebuggingPacket();
				// the reply to resumeVM's own command is not the debugger's business
				if ((packet[8] & FLAG_REPLY) != 0 && readInt(packet, 4) == RESUME_PACKET_ID) {
					continue;
				}
				return packet;
			}
		}

		@Override
		public void writePacket(byte[] packet) throws IOException {
			if (!isOpen()) {
				throw new ClosedConnectionException();
			}
			// Only a command (reply bit clear) with set 1 and command 9 qualifies, and
			// takeResumeIgnore is evaluated last, so that only an actual Resume consumes the flag.
			if ((packet[8] & FLAG_REPLY) == 0 && packet[9] == VIRTUAL_MACHINE_COMMAND_SET
					&& packet[10] == RESUME_COMMAND && takeResumeIgnore()) {
				// Sent as VirtualMachine.ReleaseEvents instead, which has no effect while no events
				// are held, so that the debugger still gets its reply from the VM.
				byte[] substitute = packet.clone();
				// The clone keeps the debugger's packet id and length, so the VM's reply matches
				// the request the debugger is waiting for.
				substitute[10] = RELEASE_EVENTS_COMMAND;
				debuggingConnection.write(substitute);
				return;
			}
			debuggingConnection.write(packet);
		}

		@Override
		public void close() throws IOException {
			debuggingConnection.close();
		}

		@Override
		public boolean isOpen() {
			return debuggingConnection.isOpen();
		}
	}
}
