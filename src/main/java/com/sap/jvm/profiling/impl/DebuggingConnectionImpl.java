/*
 * Runs a JDWP-style connection to a VM that carries both debugging and profiling traffic, splits
 * incoming packets into two queues and can copy profiling payloads into a backup file.
 * Construction opens the transport and, when a socket is used, performs the handshake.
 * startProfiling then sends the version request and the start and flush commands, launches
 * ConnectionReaderThread and blocks until the profiling version is known. In the shown code the
 * reader thread is the only producer for both queues apart from insertPacket, and it ends each
 * queue with the END_OF_STREAM sentinel when reading fails, which is how close() waits for it.
 * readProfilingPacket consumes version-related packets itself and returns the rest, while
 * readDebuggingPacket and write serve the debugging side.
 */
package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.ConnectionListener;
import com.sap.jvm.profiling.DebuggingConnection;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.exception.UnsupportedVersionException;
import com.sap.jvm.profiling.exception.WriteFailedException;
import com.sap.jvm.profiling.impl.control.command.FlushCommandImpl;
import com.sap.jvm.profiling.impl.control.command.StartProfilingCommandImpl;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.misc.UTF8Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public final class DebuggingConnectionImpl implements DebuggingConnection {

	public static final int JDWP_PROFILING_COMMAND_SET = 0x80;
	/**
	 * The header is four length bytes, four id bytes, one flags byte, one command-set byte and one
	 * command byte, so payloads start at this offset and bytes 9 and 10 hold the set and command.
	 */
	private static final int JDWP_HEADER_LENGTH = 11;

	/**
	 * Used with JDWP_PROFILING_COMMAND_SET both to build outgoing profiling packets and to
	 * recognise the incoming version packet.
	 */
	private static final int JDWP_PROFILING_COMMAND = 1;
	/**
	 * The reader thread queues this sentinel when input ends, and consumers compare it by
	 * reference, so no received packet can be taken for it.
	 */
	private static final byte[] END_OF_STREAM = {(byte)-1};

	/**
	 * Minimum VM build date checked by checkVersion; an older build marks the VM unsupported.
	 */
	private final static int SUPPORTED_VM_YEAR = 2007;
	private final static int SUPPORTED_VM_MONTH = 5;
	private final static int SUPPORTED_VM_DAY = 16;

	/**
	 * Sent to the VM and expected back byte for byte.
	 */
	private final static byte[] JDWP_HANDSHAKE = UTF8Util.asByteArray("JDWP-Handshake");
	/**
	 * The 'X' id bytes let ConnectionReaderThread recognise the reply and parse the VM description
	 * from it.
	 */
	private final static byte[] VERSION_INFO_PACKET = new byte[] {
		0,0,0,11, //length
		(byte)'X',(byte)'X',(byte)'X',(byte)'X', // packet id
		0, // flags
		1, // command set (VirtualMachine)
		1  // command (Version)
	};
	/**
	 * Maps three-letter month abbreviations in the VM description to 1..12 for checkVersion.
	 */
	private final static Map<String, Integer> MONTH_MAP = new HashMap<String, Integer>();
	
	/**
	 * Milliseconds performHandshake waits for the handshake thread.
	 */
	private final static long JDWP_HANDSHAKE_TIMEOUT = 5000;
  
  /**
   * Leading byte of a backup file whose profiling payloads follow with no header.
   */
  private static final int PLAIN_FILE_ENCODING = 2;
  
  /**
   * Leading byte of a backup file that starts with the version payload, written after the magic
   * int and a header length.
   */
  private static final int PLAIN_FILE_WITH_HEADER_ENCODING = 3;
  
  private static final int PLAIN_FILE_WITH_HEADER_MAGIC = 0xbeefcace;

	/**
	 * Caps the initial buffer in readPacket; longer packets grow by doubling.
	 */
	private static final int PACKET_READ_CHUNK_SIZE = 8192;

	private final ArrayList<ConnectionListener> listeners;
	private Socket socket;
	private boolean isOpen;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Filled by the reader thread; the list object also serves as the monitor for wait and notify.
	 */
	private List<byte[]> profilingPacketList;
	/**
	 * Same locking scheme as profilingPacketList, but consumed by readDebuggingPacket.
	 */
	private List<byte[]> debuggingPacketList;
	private OutputStream backupOutputStream;
	/**
	 * Counts bytes handed to backupOutputStream; zero means nothing is written yet, which decides
	 * whether an encoding byte or header must come first.
	 */
	private long writtenBackupBytes;
	private final String backupFileName;
	/**
	 * Null until the first version packet, or 0.0.0 when the VM build was judged unsupported.
	 */
	private ProfilingVersion version;
	private Thread readerThread;
	/**
	 * Set when a version packet arrives after payload was already written; after that, plain
	 * profiling payloads are no longer copied.
	 */
	private boolean stopWritingBackupFile;
	/**
	 * The reader thread writes this before queuing the version reply, and readProfilingPacket
	 * reads it after taking the same queue's lock, so it sees the value.
	 */
	private boolean isSupportedVM;
	/**
	 * Backup bytes whose write failed; readProfilingPacket retries them before doing anything
	 * else.
	 */
	private byte[] failedBytes;
	/**
	 * The packet whose payload is in failedBytes, returned once the retry succeeds so the caller
	 * does not lose it.
	 */
	private byte[] failedPacket;
	/**
	 * The first other profiling packet, read during startProfiling to learn the version and handed
	 * out by the next readProfilingPacket.
	 */
	private byte[] firstProfilingPacket;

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

	/**
	 * Creates a new connection on base of <code>Socket</code>
	 * @param hostname  Hostname to connect to
	 * @param port  Port to connect to
	 * @param withDebugging currently not evaluated
	 * @param backupFileName File name, where the backup should be stored in
	 * @throws IOException 
	 */
	public DebuggingConnectionImpl(final String hostname, 
	                                    final int port, 
	                                    final boolean withDebugging, 
	                                    final String backupFileName) 
	throws IOException 
	{
		// Connects at once; the handshake below runs over these socket streams.
		this.socket = new Socket(hostname,port);
		this.inputStream = this.socket.getInputStream();
		this.outputStream = this.socket.getOutputStream();
		this.isOpen = true;
    this.stopWritingBackupFile = false;
		this.isSupportedVM = true;
		this.profilingPacketList = new ArrayList<byte[]>();
		this.debuggingPacketList = new ArrayList<byte[]>();
		this.listeners = new ArrayList<ConnectionListener>();
		this.backupFileName = backupFileName;
		this.failedBytes = null;
		this.failedPacket = null;

		// FileOutputStream truncates any existing file of this name.
		if (this.backupFileName != null) {
		  this.backupOutputStream = new BufferedOutputStream(new FileOutputStream(backupFileName));
    }
			
		// The handshake must come before startProfiling, because JDWP commands are only exchanged
		// after it.
		performHandshake();
		startProfiling();

	}
	
	/**
	 * Creates a new connection based on the given streams.
	 * 
	 * @param in  stream to read the incoming bytes from
	 * @param out  stream to write the outcoming bytes to
	 * @param withDebugging currently not evaluated
	 * @param backupFileName File name, where the backup should be stored in
	 * @throws IOException 
	 */
	public DebuggingConnectionImpl(	final InputStream in, 
			                      final OutputStream out, 
			                      final boolean withDebugging, 
			                      final String backupFileName) 
	throws IOException
	{
		// Stream variant: the handshake is skipped and close() has no socket to close.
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

		if (this.backupFileName != null) {
		  this.backupOutputStream = new BufferedOutputStream(new FileOutputStream(backupFileName));
		}
		
		startProfiling();
	}
	
	/**
	 * Used when startProfiling rejects the VM: closes the connection and deletes the partly
	 * written backup file, falling back to deletion at JVM exit.
	 */
	private void closeAndRemove() {
		try {
			close();
		} catch (IOException e) {
			Trace.warn("Could not close the connection", e);
		}
		if (this.backupOutputStream != null) {
		  File f = new File(this.backupFileName);
      if (!f.delete()) {
        f.deleteOnExit();
      }
		}
	}
	
	/**
	 * Closes the connection
	 *
	 * @throws IOException
	 */
	public synchronized void close() throws IOException {
    // Repeated calls return here, and the method is synchronized, so listeners get closing() at
    // most once.
    if (!this.isOpen) {
      return;
    }
    try {
      final Iterator<ConnectionListener> iter = this.listeners.iterator();
      while (iter.hasNext()) {
        final ConnectionListener element = iter.next();
        element.closing();
      }
      
      // For a socket, closing makes the reader thread's blocked read fail, which ends that thread
      // through its IOException branch.
      this.inputStream.close();
      this.outputStream.close();
      
      if (this.socket != null) {
        this.socket.close();
      }
    } finally {
      // Marked closed even if closing a stream throws, so a later call returns early.
      this.isOpen = false;
    }
    try {
      // Waits until the reader thread has posted END_OF_STREAM to both queues before closing the
      // backup file and reporting closed().
      this.readerThread.join();
    } catch (InterruptedException ex) {
      //never mind
    }
    if (this.backupOutputStream != null) {
      this.backupOutputStream.close();
    }
    final Iterator<ConnectionListener> iter = this.listeners.iterator();
    while (iter.hasNext()) {
      final ConnectionListener element = iter.next();
      element.closed();
    }
	}

	/**
	 * Blocks until the next debugging packet is available and returns it.
	 */
	public byte[] readDebuggingPacket() throws IOException {
		// Blocks on the list's monitor, which pairs with the reader thread's notify.
		byte[] packet;
		synchronized (debuggingPacketList) {
			while (this.debuggingPacketList.isEmpty()) {
				try {
					this.debuggingPacketList.wait();
				} catch (InterruptedException ex) {
					Trace.error("Interrupted waiting on debugging packet list", ex);
				}
			}
			packet = debuggingPacketList.remove(0);
			// The sentinel is removed here and reported as EOFException, whereas
			// readProfilingPacket returns null for the same case.
			if (packet == DebuggingConnectionImpl.END_OF_STREAM) throw new java.io.EOFException();
		} 
		return packet;
	}

	/**
	 * Blocks until the next profiling packet is available and returns it,
	 * writing its payload to the backup file if one is configured.
	 * 
	 * @return the next profiling packet or <code>null</code> at end of stream
	 * @throws IOException
	 */
	public byte[] readProfilingPacket() throws IOException {
		// Each version-related packet is consumed by a recursive call, so one call may skip
		// several packets before returning.
		byte[] packet = null;
		// Returns the packet consumed by startProfiling first so it is not lost.
		if (this.firstProfilingPacket != null) {
			packet = this.firstProfilingPacket;
			this.firstProfilingPacket = null;
			return packet;
		}
		// retry a backup write that failed before
		if (this.failedBytes != null) {
			// If the retry fails again, failedBytes stays set and the next call retries once more.
			try {
				this.backupOutputStream.write(this.failedBytes);
				this.writtenBackupBytes += this.failedBytes.length;
				this.failedBytes = null;
			} catch (IOException ex) {
				throw new WriteFailedException("Write operation to profiling backup file failed.", ex);
			}
			// Only the plain-payload paths set failedPacket; after a failed header write it is
			// null and the method goes on to the queue.
			if (this.failedPacket != null) {
				packet = this.failedPacket;
				this.failedPacket = null;
				return packet;
			}
		}
		synchronized (this.profilingPacketList) {
			while (this.profilingPacketList.isEmpty()) {
				try {
					this.profilingPacketList.wait();
				} catch (InterruptedException ex) {
					Trace.error("Interrupted waiting on profiling packet list", ex);
				}
			}
			packet = this.profilingPacketList.remove(0);
		}
		// A closed stream is reported as null rather than as an exception.
		if (packet == DebuggingConnectionImpl.END_OF_STREAM) {
			return null;
		}
		int packetLength = packet.length;
		// reply to the VM version request
		if (packet[9] == 0 && packet[10] == 0) {
			// The version reply is consumed here. For an unsupported build a 0.0.0 version is
			// recorded, and the version packet below cannot override it, since it only sets
			// version when null.
			if (!this.isSupportedVM) {
				this.version = new ProfilingVersion(0, 0, 0);
			}
			return readProfilingPacket();
		}
		// profiling version information
		if ((packet[9] & 0xFF) == JDWP_PROFILING_COMMAND_SET && (packet[10] & 0xFF) == JDWP_PROFILING_COMMAND) {
			// The payload begins with three unsigned shorts: major, minor and micro.
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(packet, JDWP_HEADER_LENGTH, packetLength - JDWP_HEADER_LENGTH));
			int majorVersion = dis.readUnsignedShort();
			int minorVersion = dis.readUnsignedShort();
			int microVersion = dis.readUnsignedShort();
			if (this.version == null) {
				this.version = new ProfilingVersion(majorVersion, minorVersion, microVersion);
			}
			if (this.backupOutputStream != null) {
				// A version packet arriving after payload was written cannot become the file
				// header, so copying of plain packets stops instead.
				if (this.writtenBackupBytes != 0) {
					this.stopWritingBackupFile = true;
					return readProfilingPacket();
				}
				// Builds the header in memory so it is written in one call and can be retried
				// whole from failedBytes; a 17-byte packet has a 6-byte payload, giving length
				// field 13 and 13 bytes appended.
				ByteArrayOutputStream tmpBackupDataStream = new ByteArrayOutputStream();
				DataOutputStream tmpDos = new DataOutputStream(tmpBackupDataStream);
				tmpDos.write(PLAIN_FILE_WITH_HEADER_ENCODING);
				tmpDos.writeInt(PLAIN_FILE_WITH_HEADER_MAGIC);
				// header size: encoding (1) + magic (4) + length (2)
				tmpDos.writeShort(packetLength - JDWP_HEADER_LENGTH + 7);
				tmpDos.write(packet, JDWP_HEADER_LENGTH, packetLength - JDWP_HEADER_LENGTH);
				byte[] backupData = tmpBackupDataStream.toByteArray();
				try {
					this.backupOutputStream.write(backupData);
					this.writtenBackupBytes += backupData.length;
				} catch (IOException ex) {
					this.failedBytes = backupData;
					throw new WriteFailedException("Write operation to profiling backup file failed.", ex);
				}
			}
			return readProfilingPacket();
		}
		// Only packets in the profiling command set reach the backup, and only their payload
		// without the 11-byte header.
		if (!this.stopWritingBackupFile && this.backupOutputStream != null && (packet[9] & 0xFF) == JDWP_PROFILING_COMMAND_SET) {
			// The first byte written marks the file as headerless.
			if (this.writtenBackupBytes == 0) {
				try {
					this.backupOutputStream.write(PLAIN_FILE_ENCODING);
					this.writtenBackupBytes += 1;
				} catch (IOException ex) {
					// The encoding byte and the payload are kept together so one retry writes
					// both. writtenBackupBytes is not advanced here, because the retry path adds
					// the written bytes to it.
					this.failedBytes = new byte[1 + packetLength - JDWP_HEADER_LENGTH];
					this.failedBytes[0] = PLAIN_FILE_ENCODING;
					System.arraycopy(packet, JDWP_HEADER_LENGTH, this.failedBytes, 1, packetLength - JDWP_HEADER_LENGTH);
					this.failedPacket = packet;
					throw new WriteFailedException("Write operation to profiling backup file failed.", ex);
				}
			}
			try {
				this.backupOutputStream.write(packet, JDWP_HEADER_LENGTH, packetLength - JDWP_HEADER_LENGTH);
				this.writtenBackupBytes += packetLength - JDWP_HEADER_LENGTH;
			} catch (IOException ex) {
				this.failedBytes = new byte[packetLength - JDWP_HEADER_LENGTH];
				System.arraycopy(packet, JDWP_HEADER_LENGTH, this.failedBytes, 0, packetLength - JDWP_HEADER_LENGTH);
				this.failedPacket = packet;
				throw new WriteFailedException("Write operation to profiling backup file failed.", ex);
			}
		}
		return packet;
	}

	/**
	 * Runs the handshake on a daemon thread so an unresponsive VM cannot block construction past
	 * JDWP_HANDSHAKE_TIMEOUT; on timeout the thread is interrupted and an IOException is thrown.
	 */
	private void performHandshake() throws IOException {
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
		// Errors raised on the handshake thread are rethrown on the constructing thread.
		if (hp.getException() != null) {
			throw hp.getException();
		}
	}

	/**
	 * Holding the output lock keeps the version request and both commands contiguous, with no
	 * interleaved write from another thread.
	 */
	private void startProfiling() throws IOException {
		synchronized (this.outputStream) {
			this.outputStream.write(VERSION_INFO_PACKET);
			CommandHandlerImpl commandHandler = new CommandHandlerImpl(this);
			StartProfilingCommandImpl startCommand = new StartProfilingCommandImpl();
			commandHandler.sendCommand(startCommand);
			FlushCommandImpl flushCommand = new FlushCommandImpl();
			commandHandler.sendCommand(flushCommand);
		}
		this.readerThread = new ConnectionReaderThread("ProfilingPacketReaderThread");
		this.readerThread.start();
		// This call consumes the version reply and version packet and returns the first other
		// profiling packet, or null if input ends first.
		this.firstProfilingPacket = readProfilingPacket();
		// Version is still null when no version packet came before the first other profiling
		// packet or the end of input.
		if (this.version == null) {
			closeAndRemove();
			throw new IOException("No version information available.");
		}
		if (!this.version.isCompatible(1, 6, 0)) {
			closeAndRemove();
			throw new UnsupportedVersionException("Version is not supported: " + this.version.toString(), this.version);
		}
	}

	/**
	 * The length bytes are rebuilt into the array, so the result is the whole wire packet with its
	 * payload at offset 11.
	 */
	private byte[] readPacket() throws IOException {
		DataInputStream stream = new DataInputStream(this.inputStream);
		int packetLength = stream.readInt();
		// Also rejects negative lengths read from a corrupt stream.
		if (packetLength < JDWP_HEADER_LENGTH) {
			throw new IOException("JDWP Packet under 11 bytes");
		}
		// grow the buffer as data arrives instead of trusting the announced length up front
		byte[] packet = new byte[Math.min(packetLength, PACKET_READ_CHUNK_SIZE)];
		// An announced length of 20000 starts with 8192 bytes, grows to 16384 and then to 20000,
		// so memory grows only as data actually arrives.
		packet[0] = (byte)((packetLength >>> 24) & 0xFF);
		packet[1] = (byte)((packetLength >>> 16) & 0xFF);
		packet[2] = (byte)((packetLength >>>  8) & 0xFF);
		packet[3] = (byte)((packetLength >>>  0) & 0xFF);
		int offset = 4;
		while (offset < packetLength) {
			if (offset == packet.length) {
				// Long arithmetic keeps the doubling from overflowing int before it is capped at
				// packetLength.
				packet = Arrays.copyOf(packet, (int) Math.min((long) packet.length * 2, (long) packetLength));
			}
			// read may return fewer bytes than asked, so the loop continues until the announced
			// length is filled.
			int bytesRead = stream.read(packet, offset, packet.length - offset);
			if (bytesRead < 0) {
				throw new EOFException();
			}
			offset += bytesRead;
		}
		return packet;
	}

	/**
	 * Checks the build date contained in the VM description against the
	 * minimal supported build date.
	 */
	private static boolean checkVersion(String vmDescription) {
		// Takes the third line, the text after its first '(', that text's second comma-separated
		// field, and splits it on whitespace into month abbreviation, day and year.
		try {
			StringTokenizer tok = new StringTokenizer(vmDescription, "\n");
			tok.nextToken();
			tok.nextToken();
			String versionInfo = tok.nextToken();
			tok = new StringTokenizer(versionInfo, "(");
			tok.nextToken();
			String buildInfo = tok.nextToken();
			tok = new StringTokenizer(buildInfo, ",");
			tok.nextToken();
			String dateInfo = tok.nextToken();
			tok = new StringTokenizer(dateInfo);
			String monthStr = tok.nextToken();
			String dayStr = tok.nextToken();
			String yearStr = tok.nextToken();
			int day = Integer.parseInt(dayStr);
			int year = Integer.parseInt(yearStr);
			Integer monthValue = MONTH_MAP.get(monthStr);
			if (monthValue == null) {
				// Thrown so that an unknown month lands in the same catch as a missing token.
				throw new NoSuchElementException("Unknown month: " + monthStr);
			}
			int month = monthValue.intValue();
			// Compares year, then month, then day against the minimum; a build on the minimum date
			// counts as supported.
			if (year < SUPPORTED_VM_YEAR) {
				return false;
			}
			if (year > SUPPORTED_VM_YEAR) {
				return true;
			}
			if (month < SUPPORTED_VM_MONTH) {
				return false;
			}
			if (month > SUPPORTED_VM_MONTH) {
				return true;
			}
			if (day >= SUPPORTED_VM_DAY) {
				return true;
			}
			return false;
		}

		catch (NumberFormatException ex) {
		  // A description in an unexpected shape is logged and treated as supported rather than
		  // rejected.
		  Trace.error("Could not check version", ex);
			return true;
		}
		catch (NoSuchElementException ex) {
		  Trace.error("Could not check version", ex);
			return true;
		}
	}

	/**
	 * Reads a modified UTF-8 string preceded by an int length.
	 */
	private static String readUTF(DataInputStream inputStream) throws IOException {
		// Decodes modified UTF-8 the way DataInputStream.readUTF does, but with a four-byte int
		// length instead of an unsigned short.
		int utflen = inputStream.readInt();
		// For the ByteArrayInputStream used by the reader thread, available() is the remaining
		// payload, so a corrupt length is rejected before anything is allocated.
		if (utflen < 0 || utflen > inputStream.available()) {
			throw new UTFDataFormatException("malformed input: invalid length " + utflen);
		}
		byte[] bytearr = null;
		char[] chararr = null;
		bytearr = new byte[utflen];
		chararr = new char[utflen];
		int count = 0;
		int chararr_count = 0;
		inputStream.readFully(bytearr, 0, utflen);
		// ASCII fast path: copies bytes until the first one above 127.
		while (count < utflen) {
			int c = bytearr[count] & 0xFF;
			if (c > 127) {
				break;
			}
			count++;
			chararr[chararr_count++] = (char) c;
		}
		while (count < utflen) {
			int c = bytearr[count] & 0xFF;
			int char2;
			// The high nibble gives the sequence length: 0 to 7 is one byte, 12 and 13 are two
			// bytes, 14 is three bytes, and 8 to 11 and 15 are rejected.
			switch (c >> 4) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					count++;
					chararr[chararr_count++] = (char) c;
					continue;
				case 12:
				case 13:
					count += 2;
					if (count > utflen) {
						throw new UTFDataFormatException("malformed input: partial character at end");
					}
					char2 = bytearr[count - 1];
					if ((char2 & 0xC0) != 0x80) {
						throw new UTFDataFormatException("malformed input around byte " + count);
					}
					// The bytes 0xC3 0xA9 give (0x03 << 6) | 0x29 = 0xE9.
					chararr[chararr_count++] = (char) ((c & 0x1F) << 6 | char2 & 0x3F);
					continue;
				case 14: {
					count += 3;
					if (count > utflen) {
						throw new UTFDataFormatException("malformed input: partial character at end");
					}
					char2 = bytearr[count - 2];
					int char3 = bytearr[count - 1];
					if ((char2 & 0xC0) == 0x80 && (char3 & 0xC0) == 0x80) {
						chararr[chararr_count++] = (char) ((c & 0x0F) << 12 | (char2 & 0x3F) << 6
								| (char3 & 0x3F) << 0);
						continue;
					}
					throw new UTFDataFormatException("malformed input around byte " + (count - 1));
				}
				default:
					throw new UTFDataFormatException("malformed input around byte " + count + " ("
							+ new String(chararr, 0, chararr_count) + ")");
			}
		}
		return new String(chararr, 0, chararr_count);
	}

	/**
	 * Performs the JDWP handshake; run in a separate thread to allow a timeout.
	 */
	private class HandshakePerformer implements Runnable {
		/**
		 * Written before the volatile isFinished is set in finally, so a caller that sees
		 * finished() true also sees this value.
		 */
		private IOException ex = null;
		private volatile boolean isFinished = false;

		public void run() {
			this.isFinished = false;
			try {
				byte[] handshakeFromBackend = new byte[JDWP_HANDSHAKE.length];
				DebuggingConnectionImpl.this.outputStream.write(JDWP_HANDSHAKE);
				DebuggingConnectionImpl.this.outputStream.flush();
				int bytesRead;
				// Reads until the reply is as long as the sent handshake, since read may return
				// partial data.
				for (int offset = 0; offset < handshakeFromBackend.length; offset += bytesRead) {
					bytesRead = DebuggingConnectionImpl.this.inputStream.read(handshakeFromBackend, offset, handshakeFromBackend.length - offset);
					if (bytesRead < 0) {
						throw new IOException("Error during reading JDWP handshake.");
					}
				}
				// Any other reply closes both streams before failing.
				if (!Arrays.equals(handshakeFromBackend, JDWP_HANDSHAKE)) {
					DebuggingConnectionImpl.this.outputStream.close();
					DebuggingConnectionImpl.this.inputStream.close();
					throw new IOException("Illegal handshake received.");
				}
			} catch (IOException ioEx) {
				this.ex = ioEx;
			} finally {
				this.isFinished = true;
			}
		}

		public boolean finished() {
			return this.isFinished;
		}

		public IOException getException() {
			return this.ex;
		}
	}

	/**
	 * Writes the given raw JDWP packet to the VM.
	 * 
	 * @param packet raw JDWP packet to be written to master VM
	 * @throws IOException
	 */
	public void write(byte[] packet) throws IOException {
		// Locks the same stream as startProfiling and writeProfilingPacket, so whole packets never
		// interleave.
		synchronized (this.outputStream) {
			this.outputStream.write(packet);
			this.outputStream.flush();
		}
	}
	
	/**
	 * Write a command to a remote VM.
	 * 
	 * @param profilingPacket byte array holding the command.
	 * @throws IOException
	 */
	public void writeProfilingPacket(byte[] profilingPacket) throws IOException {
		// Wraps the payload in a JDWP header with zero id and flags, set 0x80 and command 1; a
		// 5-byte payload gives length 16, written as the bytes 0, 0, 0, 16.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		byteStream.write(new byte[JDWP_HEADER_LENGTH]);
		byteStream.write(profilingPacket);
		byte[] jdwpBytes = byteStream.toByteArray();
		int packetLength = jdwpBytes.length;
		jdwpBytes[0] = (byte)((packetLength >>> 24) & 0xFF);
		jdwpBytes[1] = (byte)((packetLength >>> 16) & 0xFF);
		jdwpBytes[2] = (byte)((packetLength >>>  8) & 0xFF);
		jdwpBytes[3] = (byte)((packetLength >>>  0) & 0xFF);
		jdwpBytes[9] = (byte)(DebuggingConnectionImpl.JDWP_PROFILING_COMMAND_SET & 0xFF);
		jdwpBytes[10] = (byte)(JDWP_PROFILING_COMMAND & 0xFF);  
		
		try {
		  synchronized (this.outputStream) {
	      this.outputStream.write(jdwpBytes);
	      this.outputStream.flush();
		  }
		} catch (SocketException e) {
			// Socket errors reach the caller as a plain IOException carrying the same message.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Add a listener to be notified when the connection is closing and closed.
	 * 
	 * @param listener the new listener
	 */
	public void addListener(ConnectionListener listener) {
		// Stored without locking; close() walks this list twice.
		this.listeners.add(listener);
	}

  /**
   * getBackupFileLength counts bytes before this buffer, so it can exceed what is on disk until
   * this flush runs.
   */
  public void flushBackupFile() throws IOException {
    if (this.backupOutputStream != null) {
      this.backupOutputStream.flush();
    }
  }

	/**
	 * Returns zero when no backup file is configured.
	 */
	public long getBackupFileLength() {
		if (this.backupOutputStream == null) {
			return 0;
		}
		
		return this.writtenBackupBytes;
	}

	public boolean isOpen() {
		return this.isOpen;
	}

	public String getBackupFileName() {
		return this.backupFileName;
	}

	public ProfilingVersion getVersion() {
		return this.version;
	}

	/**
	 * Adds a packet to the profiling queue as if it had been received, and wakes every waiting
	 * reader.
	 */
	public void insertPacket(byte[] packet) {
		synchronized (this.profilingPacketList) {
			this.profilingPacketList.add(packet);
			this.profilingPacketList.notifyAll();
		}	
	}

	/**
	 * Special class of thread used to read the incoming packets and queue them
	 * into the profiling or debugging packet list
	 */
	private class ConnectionReaderThread extends Thread {

		ConnectionReaderThread(String name) {
			super(name);
		}

		@Override
		public void run() {
			try {
				while( true ) {
					byte[] packet = readPacket();
					if( packet == null ) {
						return;
					} 
					List<byte[]> packetList;

					// Routes packets by command set; anything outside 0x80 goes to the debugging
					// queue.
					if( (packet[9] & 0xFF) == JDWP_PROFILING_COMMAND_SET) {
					  packetList = DebuggingConnectionImpl.this.profilingPacketList;
					} else {
					  packetList = DebuggingConnectionImpl.this.debuggingPacketList;
					}
					// Check for version string
					if( packet[4] == 'X' && packet[5] == 'X' && packet[6] == 'X' && packet[7] == 'X') {
						// The 'X' id marks the reply to VERSION_INFO_PACKET. Its description is
						// checked and the reply is forced onto the profiling queue, where
						// readProfilingPacket consumes it.
						DataInputStream tmpStream = new DataInputStream(new ByteArrayInputStream(packet, JDWP_HEADER_LENGTH, packet.length - JDWP_HEADER_LENGTH));
						String description = readUTF(tmpStream);
						// Set before queuing, so the consumer sees it once it takes the queue's
						// lock.
						DebuggingConnectionImpl.this.isSupportedVM = checkVersion(description);
						packetList = DebuggingConnectionImpl.this.profilingPacketList;
					}
					// notify wakes a single waiting reader.
					synchronized (packetList) {
						packetList.add(packet);
						packetList.notify();
					}
				} 
			} catch (IOException ex) {
				// signal the end of the stream to waiting readers
				synchronized (DebuggingConnectionImpl.this.profilingPacketList) {
					// Any read failure, including one caused by close(), ends the thread after
					// both queues have received the sentinel.
					DebuggingConnectionImpl.this.profilingPacketList.add(DebuggingConnectionImpl.END_OF_STREAM);
					DebuggingConnectionImpl.this.profilingPacketList.notify();
				}
				synchronized (DebuggingConnectionImpl.this.debuggingPacketList) {
					DebuggingConnectionImpl.this.debuggingPacketList.add(DebuggingConnectionImpl.END_OF_STREAM);
					DebuggingConnectionImpl.this.debuggingPacketList.notify();
				}
			}
		}
	}

	/**
	 * Each call returns a new stream wrapping this connection.
	 */
	public InputStream getProfilingInputStream() {
		return new DebuggingConnectionInputStream(this);
	}
}
