package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.ConnectionListener;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.exception.UnsupportedVersionException;
import com.sap.jvm.profiling.exception.WriteFailedException;
import com.sap.jvm.profiling.impl.control.command.FlushCommandImpl;
import com.sap.jvm.profiling.impl.control.command.StartProfilingCommandImpl;
import com.sap.jvm.util.misc.UTF8Util;
import com.sap.jvm.tracing.Trace;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * JDWP based connection to a backend VM used to control
 * a profiling and debugging session. 
 *
 */
public final class ConnectionImpl implements Connection {
	
	/** Identifier for the profiling command set * */
	public static final int JDWP_PROFILING_COMMAND_SET = 0x80;
	
	/**
	 * Sentinel queued by the reader thread when input ends. Readers compare by identity, so only
	 * this exact array marks end of stream.
	 */
	private static final byte[] END_OF_STREAM = new byte[] {-1};

	/**
	 * checkVersion treats a VM whose build date is on or after these three values as supported.
	 */
	private static final int SUPPORTED_VM_YEAR = 2007;
	private static final int SUPPORTED_VM_MONTH = 5;
	private static final int SUPPORTED_VM_DAY = 16;
	
	/** The JDWP handshake string * */
	private static final byte[] JDWP_HANDSHAKE = UTF8Util.modifiedUTF8("JDWP-Handshake");
	
	/** VM version packet * */
	private static final byte[] VERSION_INFO_PACKET = {
			0, 0, 0, 11, // packet length
			88, 88, 88, 88, // packet id
			0, // flags
			1, 1 // command set and command
		};
	
	/** Map for testing supported VM * */
	private static final Map<String, Integer> MONTH_MAP = new HashMap<String, Integer>();
	
	/** Timeout for JDWP handshake in millis * */
	private static final long JDWP_HANDSHAKE_TIMEOUT = 5000;
	
	/**
	 * First byte of a backup file without a header; the raw packet payloads (from byte 11 on)
	 * follow directly.
	 */
	private static final int PLAIN_FILE_ENCODING = 2;
	/**
	 * First byte of a backup file that starts with a header: this byte,
	 * PLAIN_FILE_WITH_HEADER_MAGIC as an int, a short length, then the profiling version payload.
	 */
	private static final int PLAIN_FILE_WITH_HEADER_ENCODING = 3;
	private static final int PLAIN_FILE_WITH_HEADER_MAGIC = 0xbeefcace;

	/** The listeners of this connection * */
	private final ArrayList<ConnectionListener> listeners;
	
	/** The socket used for communication with backend VM * */
	private Socket socket;
	
	/** Specifies if the connection is open * */
	private boolean isOpen;
	
	/** The input stream used to read data from backend VM * */
	private InputStream inputStream;
	
	/** The output stream used to write data to backend VM * */
	private OutputStream outputStream;
	
	/** The list of incoming profiling packets * */
	private List<byte[]> profilingPacketList;
	
	/** The list of incoming debugging packets * */
	private List<byte[]> debuggingPacketList;
	
	/** The output stream for backup file * */
	private OutputStream backupOutputStream;
	
	/** The number of bytes written into the backup file * */
	private long writtenBackupBytes;
	
	/** The file name of the backup file * */
	private final String backupFileName;
	
	/** The version of the backend VM * */
	private ProfilingVersion version;
	
	/** The thread reading data from the input stream * */
	private Thread readerThread;
	
	/** If <code>true</code> the writing in the backup file has to stop * **/ 
	private boolean stopWritingBackupFile;

	// initializes the month mapping for VM version check
	static {
		MONTH_MAP.put("Jan", 1);
		MONTH_MAP.put("Feb", 2);
		MONTH_MAP.put("Mar", 3);
		MONTH_MAP.put("Apr", 4);
		MONTH_MAP.put("May", 5);
		MONTH_MAP.put("Jun", 6);
		MONTH_MAP.put("Jul", 7);
		MONTH_MAP.put("Aug", 8);
		MONTH_MAP.put("Sep", 9);
		MONTH_MAP.put("Oct", 10);
		MONTH_MAP.put("Nov", 11);
		MONTH_MAP.put("Dec", 12);		
	}

	/** If <code>true</code> the VM is a supported one * */	
	private boolean isSupportedVM;
	
	private byte[] failedBytes;
	private byte[] failedPacket;
	private byte[] firstProfilingPacket;
	
	/**
	 * Creates a connection between the local VM and a given backend VM.
	 * For starting a profiling session the command for starting the 
	 * profiling is send and the version of the VM is read and checked.
	 * 
	 * @param hostname the hostname (or IP address) of the VM to connect to.
	 * @param port the port to connect to.
	 * @param withDebugging not evaluated by this constructor
	 * @param backupFileName the file name to be used for the backup file 
	 * 
	 * @throws IOException if connection cannot be established (caused by IO
	 * failures)
	 */
	public ConnectionImpl(String hostname, int port, boolean withDebugging, String backupFileName) throws IOException {
		// The handshake must come before startProfiling, because the backend expects the handshake
		// bytes before any JDWP packet.
		this.socket = new Socket(hostname, port);
		this.inputStream = socket.getInputStream();
		this.outputStream = socket.getOutputStream();
		this.isOpen = true;
		this.stopWritingBackupFile = false;
		this.isSupportedVM = true;
		this.profilingPacketList = new ArrayList<byte[]>();
		this.debuggingPacketList = new ArrayList<byte[]>();
		this.listeners = new ArrayList<ConnectionListener>();
		this.backupFileName = backupFileName;
		failedBytes = null;
		failedPacket = null;
		
		// The backup file is opened before the handshake, so it is created even if the connection
		// then fails.
		if (backupFileName != null) {
			this.backupOutputStream = new BufferedOutputStream(new FileOutputStream(backupFileName));
		}
		
		boolean started = false;
		try {
			performHandshake();
			startProfiling();
			started = true;
		} finally {
			if (!started) {
				socket.close();
				if (backupOutputStream != null) {
					backupOutputStream.close();
				}
			}
		}
	}

	/**
	 * Creates a connection between the local VM and a given backend VM.
	 * For starting a profiling session the command for starting the 
	 * profiling is send and the version of the VM is read and checked.
	 * This constructor is used for reading from a stream, e.g. reading from
	 * a file.
	 * 
	 * @param in the stream to read JDWP data from
	 * @param out the stream to write JDWP data to
	 * @param withDebugging not evaluated by this constructor
	 * @param backupFileName the file name to be used for the backup file 
	 * 
	 * @throws IOException if connection cannot be established (caused by IO
	 * failures)
	 */
	public ConnectionImpl(InputStream in, OutputStream out, boolean withDebugging, String backupFileName) throws IOException {
		// No handshake here: the streams are used as given, e.g. data read back from a file.
		this.inputStream = in;
		this.outputStream = out;
		this.isOpen = true;
		this.stopWritingBackupFile = false;
		this.isSupportedVM = true;
		this.profilingPacketList = new ArrayList<byte[]>();
		this.debuggingPacketList = new ArrayList<byte[]>();
		this.listeners = new ArrayList<ConnectionListener>();
		this.backupFileName = backupFileName;
		this.failedBytes = null;
		this.failedPacket = null;
		
		if (backupFileName != null) {
			this.backupOutputStream = new BufferedOutputStream(new FileOutputStream(backupFileName));
		}
		startProfiling();
	}
	
	/**
	 * Terminates the current profiling and debugging session.
	 * This method is blocking as long as the reader thread is not
	 * finished.
	 * 
	 * @throws IOException if session cannot be closed (caused by IO
	 * failures)
	 * @see Connection#close()
	 */
	public synchronized void close() throws IOException {
		if (!isOpen) {
			return;
		}
		// Listeners are told closing() before the streams close, while the connection still
		// reports open.
		try {
			Iterator<ConnectionListener> iter = listeners.iterator();
			while (iter.hasNext()) {
				ConnectionListener element = iter.next();
				element.closing();
			}
			// Closing the input makes the reader thread's read fail, so it queues END_OF_STREAM
			// and ends; the join below relies on this.
			inputStream.close();
			outputStream.close();
			if (socket != null) {
				socket.close();
			}
		} finally {
			// Set in finally so the connection counts as closed even if closing a stream throws.
			this.isOpen = false;
		}
		try {
			readerThread.join();
		} catch (InterruptedException ex) {
			// no action required here
		}
		// Closed after the join, when no more reads will come in.
		if (backupOutputStream != null) {
			backupOutputStream.close();
		}
		
		Iterator<ConnectionListener> iter = listeners.iterator();
		while (iter.hasNext()) {
			ConnectionListener element = iter.next();
			element.closed();
		}
	}

	/**
	 * Reads the next debugging packet from JDWP stream.
	 * If the end of stream was reached an {@link IOException}
	 * with role {@link EOFException} is thrown. If no packet
	 * is available, the method blocks till one is available.
	 * 
	 * @return the next JDWP packet of the debugging stream.
	 * @throws IOException is thrown if the end of stream was reached
	 * 
	 * @see Connection#readDebuggingPacket()
	 */
	public byte[] readDebuggingPacket() throws IOException {
		synchronized (debuggingPacketList) {
			// An interrupt is only logged; the wait goes on until a packet arrives.
			while (debuggingPacketList.isEmpty()) {
				try {
					debuggingPacketList.wait();
				} catch (InterruptedException ex) {
					Trace.error("Interrupted waiting on debugging packet list", ex);
				}
			}
			byte[] packet = debuggingPacketList.remove(0);
			// Identity check: a packet that merely has the same content is returned as a normal
			// packet.
			if (packet == END_OF_STREAM) {
				throw new EOFException();
			}
			return packet;
		}
	}

	/**
	 * Reads the next profiling packet from JDWP stream.
	 * If no more data is available <code>null</code>
	 * is returned.
	 * 
	 * @return the next JDWP packet of the profiling stream or
	 * <code>null</code> if no more data is available.
	 * 
	 * @see Connection#readProfilingPacket()
	 */
	public byte[] readProfilingPacket() throws IOException {
		byte[] packet = null;
		
		// startProfiling read this packet while waiting for the version; it is handed out once,
		// before anything queued.
		if (firstProfilingPacket != null) {
			packet = firstProfilingPacket;
			firstProfilingPacket = null;
			return packet;
		}
		
		// A backup write failed on an earlier call; it is retried before anything new is read. If
		// that failure came with a packet, that packet is returned now, so no data is lost from
		// the stream.
		if (failedBytes != null) {
			try {
				backupOutputStream.write(failedBytes);
				failedBytes = null;
			} catch (IOException ex) {
				throw new WriteFailedException("Write operation to profiling backup file failed.", ex);
			}
			if (failedPacket != null) {
				packet = failedPacket;
				failedPacket = null;
				return packet;
			}
		}
		
		synchronized (profilingPacketList) {
			while (profilingPacketList.isEmpty()) {
				try {
					profilingPacketList.wait();
				} catch (InterruptedException ex) {
					Trace.error("Interrupted waiting on profiling packet list", ex);
				}
			}
			packet = profilingPacketList.remove(0);
		}
		if (packet == END_OF_STREAM) {
			return null;
		}
		
		int packetLength = packet.length;
			
		// JDWP reply packets carry the error code in bytes 9 and 10. Zero here is the reply to
		// VERSION_INFO_PACKET, which the reader thread routes to this list. It is never returned
		// to the caller. An unsupported VM gets version 0.0.0, so the isCompatible check in
		// startProfiling fails.
		if (packet[9] == 0 && packet[10] == 0) {
			if (!isSupportedVM) {
				version = new ProfilingVersion(0, 0, 0);
			}
			
			return readProfilingPacket();
		} 
		
		// Profiling version packet: the payload holds major, minor and micro as unsigned shorts.
		// Only the first one seen sets version.
		if (((packet[9] & 0xff) == 128) && ((packet[10] & 0xff) == 1)) {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(packet, 11, packetLength-11));
			int majorVersion = dis.readUnsignedShort();
			int minorVersion = dis.readUnsignedShort();
			int microVersion = dis.readUnsignedShort();
			if (version == null) {
				version = new ProfilingVersion(majorVersion, minorVersion, microVersion);
			}
			
			if (backupOutputStream != null) {
				// A version packet after data was already written ends backup writing. The file
				// keeps only what came before it.
				if (writtenBackupBytes != 0) {
					stopWritingBackupFile = true;
					return readProfilingPacket();
				}
				ByteArrayOutputStream tmpBackupDataStream = new ByteArrayOutputStream();
				DataOutputStream tmpDos = new DataOutputStream(tmpBackupDataStream);
				tmpDos.write(PLAIN_FILE_WITH_HEADER_ENCODING);
				tmpDos.writeInt(PLAIN_FILE_WITH_HEADER_MAGIC);
				// The length counts the payload plus the 7 header bytes (1 encoding byte + 4 magic
				// + 2 length). Example: packet length 17 → payload 6 → 13.
				tmpDos.writeShort(packetLength - 11 + 7);
				tmpDos.write(packet, 11, packetLength - 11);
				byte[] backupData = tmpBackupDataStream.toByteArray();

				try {
					backupOutputStream.write(backupData);
					writtenBackupBytes += backupData.length;
				} catch (IOException ex) {
					// Kept for a retry on the next call. No packet is saved, because a version
					// packet is never returned.
					failedBytes = backupData;
					throw new WriteFailedException("Write operation to profiling backup file failed.", ex);
				}
				
			}
			
			return readProfilingPacket();
		}
		
		// Only packets of the profiling command set (0x80) go to the backup. Bytes 0–10 are the
		// JDWP header and are left out.
		if (!stopWritingBackupFile && (backupOutputStream != null) && ((packet[9] & 0xff) == 128)) {
			if (writtenBackupBytes == 0) {
				try {
					backupOutputStream.write(PLAIN_FILE_ENCODING);
					writtenBackupBytes += 1;
				} catch (IOException ex) {
					// If the encoding byte cannot be written, it and the payload are both kept for
					// the retry, and the packet is returned on that retry.
					failedBytes = new byte[1 + packetLength - 11];
					failedBytes[0] = PLAIN_FILE_ENCODING;
					System.arraycopy(packet, 11, failedBytes, 1, packetLength - 11);
					failedPacket = packet;
					throw new WriteFailedException("Write operation to profiling backup file failed.", ex);
				}
			}
			try {
				backupOutputStream.write(packet, 11, packetLength - 11);
				writtenBackupBytes += (packetLength - 11);
			} catch (IOException ex) {
				failedBytes = new byte[packetLength - 11];
				System.arraycopy(packet, 11, failedBytes, 0, packetLength - 11);
				failedPacket = packet;
				throw new WriteFailedException("Write operation to profiling backup file failed.", ex);
			}
		} 
		return packet;
	}
	
	/**
	 * Indicates if the connection is open, i.e. closed
	 * has not been called.
	 * 
	 * @return <code>true</code> if the connection is open, otherwise 
	 * <code>false</code>.
	 * 
	 * @see Connection#isOpen()
	 */
	public boolean isOpen() {
		return isOpen;
	}

	/**
	 * Writes the given JDWP packet to the output stream.
	 * 
	 * @param packet the packet to be send
	 * 
	 * @see Connection#writePacket(byte[])
	 */
	public void writePacket(byte[] packet) throws IOException {
		// Locking on the stream keeps each packet contiguous when startProfiling or other callers
		// write at the same time.
		synchronized (outputStream) {
			outputStream.write(packet);
			outputStream.flush();
		}
	}

	/**
	 * Adds the given listener to this connection.
	 * @param listener the listener to add.
	 */
	public void addListener(ConnectionListener listener) {
		listeners.add(listener);
	}

	public void flushBackupFile() throws IOException {
		if (backupOutputStream != null) {
			backupOutputStream.flush();
		}
	}
	
	public long getBackupFileLength() {
		if (backupOutputStream == null) {
			return 0;
		}
		return writtenBackupBytes; 
	}
	
	public String getBackupFileName() {
		return backupFileName;
	}
	
	public ProfilingVersion getVersion() {
		return version;
	}

	/**
	 * notifyAll, unlike the reader thread's notify, wakes every thread waiting on the profiling
	 * list.
	 */
	public void insertPacket(byte[] packet) {
		synchronized (profilingPacketList) {
			profilingPacketList.add(packet);
			profilingPacketList.notifyAll();
		}
	}

	/**
	 * Performs JDWP handshake with backend VM.
	 * 
	 * @throws IOException if handshake fails (caused by timeout or IO
	 * failure)
	 */
	private void performHandshake() throws IOException {
		// The handshake runs on its own daemon thread so that a peer that never answers is bounded
		// by JDWP_HANDSHAKE_TIMEOUT. Being a daemon, a stuck thread does not keep the JVM alive.
		HandshakePerformer hp = new HandshakePerformer();
		Thread t = new Thread(hp, "JDWP-Handshake");
		t.setDaemon(true);
		t.start();
		try {
			t.join(JDWP_HANDSHAKE_TIMEOUT);
		} catch (InterruptedException e) {
			IOException ex = new IOException("Interrupt during handshake");
			ex.initCause(e);
			throw ex;
		}
		if (!hp.finished()) {
			t.interrupt();
			throw new IOException("Handshake timed out");
		}
		if (hp.getException() != null) {
			throw hp.getException();
		}
	}

	/**
	 * Starts the profiling by reading the JVM version and sending the
	 * start profiling command.
	 * 
	 * @throws IOException if start of profiling fails.
	 */
	private void startProfiling() throws IOException {
		// The version request, start and flush commands are written under one lock so no other
		// packet lands between them.
		synchronized (outputStream) {
			outputStream.write(VERSION_INFO_PACKET);
			CommandHandlerImpl commandHandler = new CommandHandlerImpl(this);
			StartProfilingCommandImpl startCommand = new StartProfilingCommandImpl();
			commandHandler.sendCommand(startCommand);
			FlushCommandImpl flushCommand = new FlushCommandImpl();
			commandHandler.sendCommand(flushCommand);
		}
		
		// Must start before readProfilingPacket below, which blocks until this thread queues
		// packets.
		readerThread = ConnectionImpl.this.new ConnectionReaderThread("JDWP-ReaderThread");
		readerThread.start();
		
		// Returns the first non-version profiling packet. Version packets on the way set the
		// version field.
		firstProfilingPacket = readProfilingPacket();

		if (version == null) {
			throw new IOException("No version information available.");
		}
		
		if (!version.isCompatible(1, 6, 0)) {
			throw new UnsupportedVersionException("Version is not supported: " 
					+ version.toString(), version);
		}
	}	

	/**
	 * Reads the next JDWP packet from input stream.
	 * 
	 * @return next JDWP packet from input stream
	 * @throws IOException if the next JDWP packet cannot be read (caused by
	 * IO failure or end of stream)
	 */
	private byte[] readPacket() throws IOException {
		DataInputStream stream = new DataInputStream(inputStream);
		// The JDWP length includes its own 4 bytes, and 11 is the minimum JDWP header size.
		int packetLength = stream.readInt();
		if(packetLength < 11)
			throw new IOException("JDWP Packet under 11 bytes");
		// Capped at 8192 so a bogus large length does not allocate a huge buffer up front. The
		// buffer grows as data really arrives.
		ByteArrayOutputStream packetBuffer = new ByteArrayOutputStream(Math.min(packetLength, 8192));
		// The length prefix is put back so that offsets in the returned packet match the wire
		// layout (id at 4, flags at 8, command set at 9).
		packetBuffer.write((packetLength >>> 24) & 0xFF);
		packetBuffer.write((packetLength >>> 16) & 0xFF);
		packetBuffer.write((packetLength >>>  8) & 0xFF);
		packetBuffer.write((packetLength >>>  0) & 0xFF);
		byte[] chunk = new byte[Math.min(packetLength - 4, 8192)];
		int remaining = packetLength - 4;
		while (remaining > 0) {
			int bytesRead = stream.read(chunk, 0, Math.min(remaining, chunk.length));
			if (bytesRead < 0) {
				throw new EOFException();
			}
			packetBuffer.write(chunk, 0, bytesRead);
			remaining -= bytesRead;
		}
		return packetBuffer.toByteArray();
	}
	
	/**
	 * Checks if the VM version is supported.
	 * 
	 * @param vmDescription the VM version description as String value
	 * @return <code>true</code> if the VM version is supported, 
	 * otherwise <code>false</code>
	 */
	private static boolean checkVersion(String vmDescription) {
		try {
			// Expects the third line to look like "version (build, Mon DD YYYY...)". If a token or
			// number is missing, the VM counts as supported.
			StringTokenizer tok = new StringTokenizer(vmDescription, "\n");
			tok.nextToken(); // skip JVM name
			tok.nextToken(); // skip VM vendor
			String versionInfo = tok.nextToken(); // version with build info
			tok = new StringTokenizer(versionInfo, "(");
			tok.nextToken(); // skip version number
			String buildInfo = tok.nextToken(); // Date with build info
			tok = new StringTokenizer(buildInfo, ",");
			tok.nextToken(); // skip build number
			String dateInfo = tok.nextToken(); // the date information
			tok = new StringTokenizer(dateInfo);
			String monthStr = tok.nextToken();
			String dayStr = tok.nextToken();
			String yearStr = tok.nextToken();
			int day = Integer.parseInt(dayStr);
			int year = Integer.parseInt(yearStr);
			Integer tmp = (Integer) MONTH_MAP.get(monthStr);
			if (tmp == null) {
				throw new NoSuchElementException("Unknown month: " + monthStr);
			}
			int month = tmp.intValue();
			if (year < SUPPORTED_VM_YEAR) {
				return false;
			} else if (year > SUPPORTED_VM_YEAR) {
				return true;
			}
			// same year check the month
			if (month < SUPPORTED_VM_MONTH) {
				return false;
			} else if (month > SUPPORTED_VM_MONTH) {
				return true;
			}
			// same year and month check the day
			if (day >= SUPPORTED_VM_DAY) {
				return true;
			} else {
				return false;
			}			
		} catch (NumberFormatException ex) {
			Trace.error("Could not check version", ex);
			return true;
		} catch (NoSuchElementException ex) {
			Trace.error("Could not check version", ex);
			return true;
		}
	}
	
	/**
	 * Reads UTF-8 encoded String from given input stream. In contrast to 
	 * {@link java.io.DataInputStream#readUTF()} this method reads the
	 * length of the encoded data as a four byte int value.
	 *  
	 * @param inputStream the input stream to read from 
	 * 
	 * @return the UTF-8 encoded String value read from given input stream
	 * @throws IOException if reading from input stream fails
	 */
	private static String readUTF(DataInputStream inputStream) throws IOException {
		int utflen = inputStream.readInt();
		// The length comes from the packet, so checking it against available() bounds the
		// allocation to the bytes actually present.
		if (utflen < 0 || utflen > inputStream.available()) {
			throw new UTFDataFormatException("invalid encoded length: " + utflen);
		}
		byte[] bytearr = null;
		char[] chararr = null;
		bytearr = new byte[utflen];
		// Every char takes at least one byte, so utflen chars is always enough.
		chararr = new char[utflen];

		int c, char2, char3;
		int count = 0;
		int chararr_count=0;

		inputStream.readFully(bytearr, 0, utflen);

		// Fast path for leading ASCII bytes. The loop below handles 2- and 3-byte sequences and
		// rejects anything else.
		while (count < utflen) {
			c = bytearr[count] & 0xff;
			if (c > 127) break;
			count++;
			chararr[chararr_count++]=(char)c;
		}

		while (count < utflen) {
			c = bytearr[count] & 0xff;
			switch (c >> 4) {
	            case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
	                /* 0xxxxxxx */
	                count++;
	                chararr[chararr_count++]=(char)c;
	                break;
	            case 12: case 13:
	                /* 110x xxxx   10xx xxxx*/
	                count += 2;
	                if (count > utflen)
	                    throw new UTFDataFormatException(
	                        "malformed input: partial character at end");
	                char2 = bytearr[count-1];
	                if ((char2 & 0xC0) != 0x80)
	                    throw new UTFDataFormatException(
	                        "malformed input around byte " + count);
	                chararr[chararr_count++]=(char)(((c & 0x1F) << 6) |
	                                                (char2 & 0x3F));
	                break;
	            case 14:
	                /* 1110 xxxx  10xx xxxx  10xx xxxx */
	                count += 3;
	                if (count > utflen)
	                    throw new UTFDataFormatException(
	                        "malformed input: partial character at end");
	                char2 = bytearr[count-2];
	                char3 = bytearr[count-1];
	                if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
	                    throw new UTFDataFormatException(
	                        "malformed input around byte " + (count-1));
	                chararr[chararr_count++]=(char)(((c     & 0x0F) << 12) |
	                                                ((char2 & 0x3F) << 6)  |
	                                                ((char3 & 0x3F) << 0));
	                break;
	            default:
	                /* 10xx xxxx,  1111 xxxx */
	                throw new UTFDataFormatException(
	                    "malformed input around byte " + count + 
	                    " (" + new String(chararr, 0, chararr_count) + ")" );
			}
		}
		// The number of chars produced may be less than utfLen
		return new String(chararr, 0, chararr_count);
	}

	/**
	 * Thread used for reading JDWP packets from input stream, i.e.
	 * debugging and profiling packets. The packets are put into a debugging
	 * or profiling packet list.
	 *
	 */
	private class ConnectionReaderThread extends Thread {

		/**
		 * Constructs new reader thread using given thread name.
		 * @param name the name of the thread
		 */
		ConnectionReaderThread(String name) {
			super(name);
		}

		@Override
		public void run() {
			try {
				while (true) {
					byte[] packet = readPacket();
					
					if (packet == null) {
						return;
					}
					
					// JDWP byte 9 is the command set: 0x80 marks profiling traffic, and everything
					// else goes to debugging.
					List<byte[]> packetList = (((packet[9] & 0xff) == 128) ? profilingPacketList : debuggingPacketList);
					// An id of all 88s marks the reply to VERSION_INFO_PACKET. It always goes to
					// the profiling list. isSupportedVM is set before the packet is queued under
					// the list lock, so readProfilingPacket sees the result.
					if (packet[4] == 88 && packet[5] == 88 && packet[6] == 88 && packet[7] == 88) {
						DataInputStream tmpStream= new DataInputStream(new ByteArrayInputStream(packet, 11, packet.length - 11));
						String description = readUTF(tmpStream);
						isSupportedVM = checkVersion(description);
						packetList = profilingPacketList;
					}
					synchronized (packetList) {
						packetList.add(packet);
						packetList.notify();
					}
				}
			} catch (IOException ex) {
								
				// Any IOException, including end of stream or closed streams, ends the thread.
				// Both lists get the sentinel so readers on either side stop blocking.
				synchronized(profilingPacketList) {
					profilingPacketList.add(END_OF_STREAM);
					profilingPacketList.notify();
				}
				synchronized(debuggingPacketList) {
					debuggingPacketList.add(END_OF_STREAM);
					debuggingPacketList.notify();
				}
			}
		}
	}

	/**
	 * Helper class for performing JDWP handshake.
	 *
	 */
	private class HandshakePerformer implements Runnable {

		private IOException ex = null;
		private volatile boolean isFinished = false;
		
		public void run() {

			isFinished = false;
			try {
				byte[] handshakeFromBackend = new byte[JDWP_HANDSHAKE.length];

				outputStream.write(JDWP_HANDSHAKE);
				outputStream.flush();
				// A read may return fewer bytes than asked, so this loops until the whole
				// handshake has arrived.
				for (int offset = 0; offset < handshakeFromBackend.length;) {
					int bytesRead = inputStream.read(handshakeFromBackend, offset, handshakeFromBackend.length - offset);
					if (bytesRead < 0)
						throw new IOException("Error during reading JDWP handshake.");
					offset += bytesRead;
				}
				if (!Arrays.equals(handshakeFromBackend, JDWP_HANDSHAKE)) {
					outputStream.close();
					inputStream.close();
					throw new IOException("Illegal handshake received.");
				}
			} catch (IOException ioEx) {
				ex = ioEx;
			} finally {
				// Volatile and set in finally, so performHandshake sees completion even on
				// failure. ex is written before it.
				isFinished = true;
			}
		}

		/**
		 * @return <code>true</code> if the handshake is already finished and 
		 * this runnable will terminate. 
		 */
		public boolean finished() {
			return isFinished;
		}

		/**
		 * Gives the IOException which was thrown, or null if no exception 
		 * occurred.
		 * 
		 * @return the IOException which was thrown, or <code>null</code> if 
		 * no exception occurred.
		 */
		public IOException getException() {
			return ex;
		}
	}
}
