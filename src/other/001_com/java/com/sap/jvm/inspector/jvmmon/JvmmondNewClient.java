package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.impl.monitor.transport.JvmmondSocketTools;
import com.sap.jvm.inspector.board.BoardWrapper;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.tracing.Trace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Speaks the jvmmond packet protocol: handshake, authentication, then board queries or turning the
 * connection into a profiling, monitoring or debugging session.
 */
public class JvmmondNewClient {

	private static final int READ_CHUNK_SIZE = 64 * 1024;

	private final Socket socket;

	private final SimplePacketReader reader;

	private final SimplePacketWriter writer;

	/**
	 * Latest board per pid; boards read for the same pid are combined with the cached one.
	 */
	private HashMap<Integer, BoardWrapper> boards = new HashMap<Integer, BoardWrapper>();

	private final String host;

	private final int port;

	/**
	 * When true, a password token the server accepts is registered with JvmmondSocketTools for
	 * this host and port.
	 */
	private boolean storePassword = true;

	/**
	 * Constructs a JvmmondNewClient and connects to a running jvmmond.
	 *
	 * @param host
	 *            The host where the jvmmond is running.
	 * @param port
	 *            The port of the jvmmond.
	 * @throws IOException
	 *             Thrown if connection could not be established.
	 */
	public JvmmondNewClient(String host, int port) throws IOException {
		this(host, port, new PasswordSupplier() {

			@Override
			public String get() throws IOException {
				// The lookup runs only if the server asks for a password.
				return JvmmondSocketTools.lookupPasswordToken(host, port);
			}
		});
		storePassword = false;
	}

	/**
	 * Establish a connection using the given password supplier.
	 *
	 * @param host
	 *            The host where the jvmmond is running.
	 * @param port
	 *            The port of the jvmmond.
	 * @param passwordSupplier
	 *            The password callback.
	 * @throws IOException
	 *             Thrown if connection could not be established.
	 */
	public JvmmondNewClient(String host, int port, PasswordSupplier passwordSupplier) throws IOException {
		this.host = host;
		this.port = port;

		socket = new Socket(host, port);

		OutputStream os = socket.getOutputStream();
		InputStream is = socket.getInputStream();

		// Each handshake char is written as one byte, then the server must send back the same
		// sequence; a mismatch or end of stream (-1) closes the socket.
		for (char c : JvmmondSocketTools.HANDSHAKE)
			os.write(c);
		for (char c : JvmmondSocketTools.HANDSHAKE)
			if (c != is.read()) {
				socket.close();
				throw new IOException("Did not read character " + c + " during jvmmond protocol handshake.");
			}

		// Packet framing starts only after the raw handshake bytes.
		reader = new SimplePacketReader(is);
		writer = new SimplePacketWriter(os);

		boolean authenticated;
		try {
			authenticated = authenticate(passwordSupplier);
		}
		catch (IOException e) {
			socket.close();
			throw e;
		}
		if (!authenticated) {
			socket.close();
			throw new IOException("Failed to authenticate.");
		}
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Board type must be 0. A board for a pid already cached is built from the cached and new
	 * board, and replaces the cache entry.
	 */
	private BoardWrapper readBoard() throws IOException {
		int type = reader.readInt8();
		if (type != 0)
			throw new IOException("Unknown board type " + type);

		byte[] boardData = readLengthPrefixedBytes();
		BoardWrapper board;
		try {
			board = new BoardWrapper(boardData);
			BoardWrapper oldBoard = boards.get(board.getPid());
			if (oldBoard != null)
				board = new BoardWrapper(oldBoard, board);
		}
		catch (MonitorBoardFormatException e) {
			throw new IOException("Caught MonitorBoardFormatException when reading board");
		}
		boards.put(board.getPid(), board);
		return board;
	}

	/**
	 * Reads an int32 length then that many bytes; negative lengths are rejected. Buffers grow at
	 * most 64 KiB at a time, so a large length does not allocate everything up front. E.g. 150000
	 * reads 65536, 65536, then a fresh 18928-byte array; 0 gives an empty array.
	 */
	private byte[] readLengthPrefixedBytes() throws IOException {
		int length = reader.readInt32();
		if (length < 0)
			throw new IOException("Invalid data length " + length);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.min(length, READ_CHUNK_SIZE));
		byte[] chunk = new byte[Math.min(length, READ_CHUNK_SIZE)];
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			byte[] part = (n == chunk.length) ? chunk : new byte[n];
			reader.readBytes(part);
			bytes.write(part, 0, n);
			remaining -= n;
		}
		return bytes.toByteArray();
	}

	/**
	 * Retrieve the changes in board status.
	 *
	 * @return A new instance of {@link BoardChanges} that describes the changes
	 *         detected by the server.
	 * @param mc
	 *            The MonitoringController managing the monitoring session.
	 * @throws IOException
	 *             Thrown if an IO error occurs.
	 */
	public BoardChanges getBoardChanges(MonitoringController mc) throws IOException {
		// Request 107, reply 108 holding three counted lists: new boards, changed boards each
		// preceded by an int32 pid, then deleted boards.
		writer.startPacket(107);
		writer.endPacket(107);

		int tag = reader.getPacket();
		if (tag != 108)
			throw new IOException("Got unexpected tag " + tag);

		int boardCount = reader.readInt32();
		Map<Integer, BoardWrapper> newBoards = new HashMap<Integer, BoardWrapper>(boardCount);
		for (int i = 0; i < boardCount; i++) {
			BoardWrapper board = readBoard();
			newBoards.put(board.getPid(), board);
		}

		boardCount = reader.readInt32();
		Map<Integer, BoardWrapper> changedBoards = new HashMap<Integer, BoardWrapper>(boardCount);
		for (int i = 0; i < boardCount; i++) {
			// Changed boards are keyed by the pid sent before them, not by the board's own pid.
			Integer pid = reader.readInt32();
			BoardWrapper changedBoard = readBoard();
			changedBoards.put(pid, changedBoard);
		}

		boardCount = reader.readInt32();
		Map<Integer, BoardWrapper> deletedBoards = new HashMap<Integer, BoardWrapper>(boardCount);
		for (int i = 0; i < boardCount; i++) {
			BoardWrapper board = readBoard();
			Integer pid = board.getPid();
			deletedBoards.put(pid, board);
			// readBoard has just cached this board, so it must be removed after reading.
			boards.remove(pid);
		}
		return new BoardChanges(newBoards, deletedBoards, changedBoards);
	}

	/**
	 * Request 101, reply 102 with version 0 and a needs-password flag, then a salt if required.
	 * The answer in 103 is SHA-256 of salt followed by the UTF-8 token; 104 carries the verdict.
	 */
	private boolean authenticate(PasswordSupplier passwordSupplier) throws IOException {

		writer.startPacket(101);
		writer.endPacket(101);

		int tag = reader.getPacket();
		if (tag != 102)
			throw new IOException("Got unexpected tag " + tag);

		int version = reader.readInt32();
		if (version != 0)
			throw new IOException("Unsupported version " + version);

		boolean needsPassword = reader.readBoolean();
		if (!needsPassword) {
			reader.finishPacket();
			Trace.get(getClass()).debug("Password not needed");
			return true;
		}

		byte[] salt = readLengthPrefixedBytes();
		reader.finishPacket();

		// A password is required but cannot be obtained, so the socket is closed before failing.
		if (passwordSupplier == null) {
			socket.close();
			throw new IOException("Jvmmond server needs a password but no password supplier available.");
		}

		String passwordToken = passwordSupplier.get();
		String convertedToken = null;

		try {
			// If the token is not hex, convertedToken stays null and the raw token is used.
			convertedToken = JvmmondSocketTools.getPasswordFromHexRepresentation(passwordToken);
		}
		catch (IllegalArgumentException iae) {
			// Ignore password token is not in hex format, use old one
			Trace.get(getClass()).debug("Password token could not be interpreted as hex string.");
		}

		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-256");
		}
		catch (NoSuchAlgorithmException e) {
			throw new IOException("Could not instantiate crypto algorithm for authentication.", e);
		}
		md.update(salt);
		byte[] digest = md.digest(convertedToken == null ? passwordToken.getBytes(StandardCharsets.UTF_8)
				: convertedToken.getBytes(StandardCharsets.UTF_8));

		/* Answer challenge with digest. */
		writer.startPacket(103);
		writer.writeBytes(digest);
		writer.endPacket(103);

		/* Wait for and eval response. */
		tag = reader.getPacket();
		if (tag != 104)
			throw new IOException("Unexpected tag " + tag);
		boolean success = reader.readBoolean();
		reader.finishPacket();

		if (success && storePassword) {
			JvmmondSocketTools.registerPassword(convertedToken == null ? passwordToken : convertedToken, host, port);
		}
		
		// A rejected hex-decoded token gets one retry with the raw token, answered as a second 103
		// in the same session.
		if (!success && convertedToken != null) {
			md.reset();
			md.update(salt);
			digest = md.digest(passwordToken.getBytes(StandardCharsets.UTF_8));
			
			/* Answer challenge with digest. */
			writer.startPacket(103);
			writer.writeBytes(digest);
			writer.endPacket(103);

			/* Wait for and eval response. */
			tag = reader.getPacket();
			if (tag != 104)
				throw new IOException("Unexpected tag " + tag);
			success = reader.readBoolean();
			reader.finishPacket();
			if (success && storePassword) {
				JvmmondSocketTools.registerPassword(passwordToken, host, port);
			}
			return success;
		}

		return success;
	}

	/**
	 * Converts the current session to a profiling session for the given VM.
	 *
	 * @return The socket used for profiling, or null if the conversion failed.
	 * @param pid
	 *            The PID of the VM to profile.
	 * @throws IOException
	 *             Thrown if an IO error occurs.
	 */
	public Socket convertToProfilingSession(int pid) throws IOException {
		// Request 105, reply 106. On success the reader and writer are detached and the raw socket
		// is handed to the caller for the profiling session.
		writer.startPacket(105);
		writer.writeInt32(pid);
		writer.endPacket(105);

		int tag = reader.getPacket();
		if (tag != 106)
			throw new IOException("Unexpected tag " + tag);

		boolean success = reader.readBoolean();
		if (success) {
			reader.finishPacket();
			reader.detach();
			writer.detach();
			return socket;
		}

		// A failure reply carries an int32 that is skipped, then the found-pid and exception
		// flags.
		reader.readInt32();
		boolean foundPid = reader.readBoolean();
		boolean gotException = reader.readBoolean();
		reader.finishPacket();
		if (!foundPid)
			Trace.warn(() -> "Could not find pid " + pid);
		else if (gotException)
			Trace.warn("Got exception");
		return null;
	}

	/**
	 * Converts the current session to a monitoring-session for the given VM.
	 *
	 * @return The socket used for monitoring, or null if the conversion failed.
	 * @param pid
	 *            The PID of the VM to monitor.
	 * @throws IOException
	 *             Thrown if an IO error occurs.
	 */
	public Socket convertToMonitoringSession(int pid) throws IOException {
		writer.startPacket(112);
		writer.writeInt32(pid);
		writer.endPacket(112);

		int tag = reader.getPacket();
		if (tag != 113)
			throw new IOException("Unexpected tag " + tag);

		boolean success = reader.readBoolean();
		if (success) {
			reader.finishPacket();
			reader.detach();
			writer.detach();
			return socket;
		}

		// The monitoring failure reply carries only the int32, without flags.
		reader.readInt32();
		reader.finishPacket();
		if (!success)
			Trace.warn(() -> "Could not find pid " + pid);
		return null;
	}

	/**
	 * Converts the current session to a debugging session for the given VM.
	 *
	 * @return The socket used for debugging, or null if the conversion failed.
	 * @param pid
	 *            The PID of the VM to debug.
	 * @throws IOException
	 *             Thrown if an IO error occurs.
	 */
	public Socket convertToDebuggingSession(int pid, SuspendPolicy sp) throws IOException {
		writer.startPacket(110);
		writer.writeInt32(pid);
		// The suspend policy travels as a single byte taken from its index.
		writer.writeInt8((byte) sp.getIndex());
		writer.endPacket(110);

		int tag = reader.getPacket();
		if (tag != 111)
			throw new IOException("Unexpected tag " + tag);

		boolean success = reader.readBoolean();
		if (success) {
			reader.finishPacket();
			reader.detach();
			writer.detach();
			return socket;
		}

		reader.readInt32();
		boolean foundPid = reader.readBoolean();
		boolean gotException = reader.readBoolean();
		reader.finishPacket();
		if (!foundPid)
			Trace.warn(() -> "Could not find pid " + pid);
		else if (gotException)
			Trace.warn("Got exception");
		return null;
	}

	/**
	 * @return Returns true if the socket to the server is connected.
	 */
	public boolean isConnected() {
		return socket.isConnected();
	}
}
