/*
 * Client for a monitoring daemon that uses tagged packets after an echoed handshake. The
 * constructor sends the handshake and reads it back. On a mismatch it closes the socket, and
 * isNewServer then reports false. Each request writes a packet under one tag and expects a reply
 * under a fixed other tag, throwing IOException for any other tag. getBoardChanges keeps the
 * boards map, keyed by pid, in step with the server's reports, and each convertTo method hands the
 * raw socket to the caller on success.
 */
package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.misc.UTF8Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class JvmmondNewClient {

	private final Socket socket;
	/**
	 * Set false only in the constructor when the echoed handshake differs; nothing sets it back to
	 * true.
	 */
	private boolean supportsNewServer;
	private final SimplePacketReader reader;
	private final SimplePacketWriter writer;
	/**
	 * Last known board per pid; readBoard adds or replaces entries and getBoardChanges removes the
	 * deleted ones.
	 */
	private HashMap<Integer, BoardWrapper> boards;
	private final String host;
	private final int port;
	
	public JvmmondNewClient(String host, int port) throws IOException {

		this.host = host;
		this.port = port;
		
		socket = new Socket(host, port);
		
		OutputStream os = socket.getOutputStream();
		InputStream is = socket.getInputStream();
		
		supportsNewServer = true;
		
		// Each char goes out as a single byte through write(int), and the server side echoes each
		// byte it matches.
		for (char c : JvmmondUtils.HANDSHAKE) {
			os.write(c);
		}
		
		for (char c : JvmmondUtils.HANDSHAKE) {
			// A read of -1 at end of stream also counts as a mismatch.
			if (c != is.read()) {
				supportsNewServer = false;
				break;
			}
		}
		
		// The reader and writer below still wrap the streams taken from the closed socket, so
		// every final field is assigned either way.
		if (!supportsNewServer) {
			socket.close();
		}
			
		reader = new SimplePacketReader(is);
		writer = new SimplePacketWriter(os);
		
		boards = new HashMap<Integer, BoardWrapper>();
	}
	
	public String getHost() {
		return host;
	}
	
	public int getPort() {
		return port;
	}
	
	public boolean isNewServer() {
		return supportsNewServer;
	}
	
	/**
	 * Reads a list length and rejects negative values and any that reader.hasMoreData refuses,
	 * before the caller sizes an array from it.
	 */
	private int readCount() throws IOException {
		int count = reader.readInt32();
		if (count < 0 || !reader.hasMoreData(count)) {
			throw new IOException("Invalid count " + count);
		}
		return count;
	}
	
	/**
	 * Only type 0 is known: an int32 length, then that many board bytes. The pid comes from those
	 * bytes. If a board with that pid is cached, the new wrapper is built from the old one, and
	 * either way it replaces the cache entry.
	 */
	private BoardWrapper readBoard() throws IOException {
		int type = reader.readInt8();
		switch (type) {
		case 0:
			byte[] boardData = reader.readBytes(reader.readInt32());
			BoardWrapper oldBoard = boards.get(BoardUtils.getPid(boardData));
			BoardWrapper board;
			if (oldBoard != null) {
				board = new BoardWrapper(oldBoard, boardData);
			}
			else {
				board = new BoardWrapper(boardData);
			}
			boards.put(board.getPid(), board);
			return board;
		default:
			throw new IOException("Unknown board type " + type);
		}
	}
	
	/**
	 * Request 107 gets a 108 reply with three counted lists: new boards, changed boards, then
	 * deleted boards; the BoardChanges constructor takes deleted before changed.
	 */
	public MonitoringController.BoardChanges getBoardChanges() throws IOException {
		writer.startPacket(107);
		writer.endPacket(107);
		int tag = reader.getPacket();
		if (tag != 108) {
			throw new IOException("Got unexpected tag " + tag);
		}
		BoardWrapper[] newBoards = new BoardWrapper[readCount()];
		for (int i = 0; i < newBoards.length; ++i) {
			newBoards[i] = readBoard();
		}
		MonitoringController.BoardChange[] badboards = new MonitoringController.BoardChange[readCount()];
		for (int i = 0; i < badboards.length; ++i) {
			// The old board must be looked up before readBoard, which overwrites the map entry for
			// the same pid; a pid not yet cached gives null here.
			BoardWrapper oldBoard = boards.get(reader.readInt32());
			BoardWrapper changedBoard = readBoard();
			badboards[i] = new MonitoringController.BoardChange(oldBoard, changedBoard);
		}
		BoardWrapper[] deletedBoards = new BoardWrapper[readCount()];
		for (int i = 0; i < deletedBoards.length; ++i) {
			// readBoard caches the board first and the next line removes it, so deleted pids leave
			// the map.
			deletedBoards[i] = readBoard();
			boards.remove(deletedBoards[i].getPid());
		}
		return new MonitoringController.BoardChanges(newBoards, deletedBoards, badboards);
	}
	
	public boolean needsPassword() throws IOException {
		
		writer.startPacket(101);
		writer.endPacket(101);
		
		int tag = reader.getPacket();
		if (tag != 102) {
			throw new IOException("Got unexpected tag " + tag);
		}
		
		int version = reader.readInt32();
		if (version != 0) {
			throw new IOException("Unsupported version " + version);
		}
		
		boolean needsPassword = reader.readBoolean();
		reader.finishPacket();
		
		return needsPassword;
	}
	
	/**
	 * Repeats the 101/102 exchange, then reads a length-prefixed salt. Sends under tag 103 a
	 * SHA-256 digest over the salt followed by the password in modified UTF-8, and returns the
	 * boolean from the 104 reply.
	 */
	public boolean authenticate(String password) throws IOException, NoSuchAlgorithmException {
		
		writer.startPacket(101);
		writer.endPacket(101);
		
		int tag = reader.getPacket();
		if (tag != 102) {
			throw new IOException("Got unexpected tag " + tag);
		}
		
		int version = reader.readInt32();
		if (version != 0) {
			throw new IOException("Unsupported version " + version);
		}
		
		boolean needsPassword = reader.readBoolean();
		// Throws instead of returning when no password is needed, so needsPassword decides whether
		// to call this at all.
		if (!needsPassword) {
			throw new IOException("Password not needed");
		}
		
		byte[] salt = reader.readBytes(reader.readInt32());
		
		reader.finishPacket();
		
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(salt);
		byte[] digest = md.digest(UTF8Util.modifiedUTF8(password));

		writer.startPacket(103);
		writer.writeBytes(digest);
		writer.endPacket(103);
		
		tag = reader.getPacket();
		if (tag != 104) {
			throw new IOException("Unexpected tag " + tag);
		}
		
		boolean success = reader.readBoolean(); 
		
		reader.finishPacket();
		
		return success;
	}
	
	/**
	 * Sends tag 105 with the pid and expects reply 106. On success the reader and writer are
	 * detached and the socket itself is returned for the caller to use. On failure the reply's
	 * int32 is skipped, two flags choose the warning, and null is returned.
	 */
	public Socket convertToProfilingSession(int pid) throws IOException {
		
		writer.startPacket(105);
		writer.writeInt32(pid);
		writer.endPacket(105);
		
		int tag = reader.getPacket();
		if (tag != 106) {
			throw new IOException("Unexpected tag " + tag);
		}
		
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
		
		if (!foundPid) {
			Trace.warn("Could not find pid " + pid);
		}
		else if (gotException) {
			Trace.warn("Got exception");
		}
		
		return null;
	}
	
	/**
	 * Same pattern with tags 112 and 113; the failure reply holds only one int32, which is
	 * skipped, and the warning logged is always the pid one.
	 */
	public Socket convertToMonitoringSession(int pid) throws IOException {
		
		writer.startPacket(112);
		writer.writeInt32(pid);
		writer.endPacket(112);
		
		int tag = reader.getPacket();
		if (tag != 113) {
			throw new IOException("Unexpected tag " + tag);
		}
		
		boolean success = reader.readBoolean();
		
		if (success) {
			reader.finishPacket();
			reader.detach();
			writer.detach();
			return socket;
		}
		
		reader.readInt32();
		
		reader.finishPacket();
		
		if (!success) {
			Trace.warn("Could not find pid " + pid);
		}
		
		return null;
	}

	/**
	 * Uses tags 110 and 111; the suspend policy index follows the pid as one byte, and the failure
	 * reply has the same layout as the profiling one.
	 */
	public Socket convertToDebuggingSession(int pid, SuspendPolicy sp) throws IOException {

		writer.startPacket(110);
		writer.writeInt32(pid);
		writer.writeInt8((byte)sp.getIndex());
		writer.endPacket(110);
		
		int tag = reader.getPacket();
		if (tag != 111) {
			throw new IOException("Unexpected tag " + tag);
		}
		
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
		
		if (!foundPid) {
			Trace.warn("Could not find pid " + pid);
		}
		else if (gotException) {
			Trace.warn("Got exception");
		}
		
		return null;
	}
	
	/**
	 * Socket.isConnected stays true after close, so this is true once the constructor connected,
	 * even when the handshake then failed.
	 */
	public boolean isConnected() {
		return socket.isConnected();
	}
}
