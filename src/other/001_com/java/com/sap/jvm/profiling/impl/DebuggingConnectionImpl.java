package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.ConnectionListener;
import com.sap.jvm.profiling.DebuggingConnection;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.exception.UnsupportedVersionException;
import com.sap.jvm.profiling.exception.WriteFailedException;
import com.sap.jvm.profiling.impl.control.command.FlushCommandImpl;
import com.sap.jvm.profiling.impl.control.command.StartProfilingCommandImpl;
import com.sap.jvm.tracing.Trace;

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
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/** This class realizes the connection to the JVM host to be used
 * by connection handler exposed to debuggers.
 */
public final class DebuggingConnectionImpl implements DebuggingConnection {
  public static final int JDWP_PROFILING_COMMAND_SET = 0x80;
  private static final int JDWP_HEADER_LENGTH = 11;
  private static final int JDWP_PROFILING_COMMAND = 0x01;
  // Minimum supported VM build date
  private static final int SUPPORTED_VM_YEAR = 2007;
  private static final int SUPPORTED_VM_MONTH = 5;
  private static final int SUPPORTED_VM_DAY = 16;
  
  public static final byte[] JDWP_HANDSHAKE = {
    0x4A, 0x44, 0x57, 0x50,
    0x2D, 0x48, 0x61, 0x6E,
    0x64, 0x73, 0x68, 0x61,
    0x6B, 0x65
  };
  
  private static final byte [] VERSION_INFO_PACKET = {
    0x0, 0x0, 0x0, 0xB,
    0x58, 0x58, 0x58, 0x58,
    0x0, 0x01,
    0x01
  };
  
  // Marker packet signalling the end of the packet stream.
  private static final byte[] END_OF_STREAM = new byte [] { (byte) 0xFF};
  
  private static final Map<String, Integer> MONTH_MAP =
      new HashMap<String, Integer>();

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

  // Timeout for JDWP handshake, default 10s
  private static final long JDWP_HANDSHAKE_TIMEOUT_DEFAULT = 10 * 1000;
  private static final long JDWP_HANDSHAKE_TIMEOUT =
    AccessController.doPrivileged(
        new PrivilegedAction<Long>() {
          public Long run() {
           String prop = System.getProperty("com.sap.jvm.JDWPHandshakeTimeout");
           long timeout = JDWP_HANDSHAKE_TIMEOUT_DEFAULT;
           try {
             timeout = Long.parseLong(prop);
           } catch (NumberFormatException ex) {
             // ignored
           }
           return timeout;
          }
      });
  
  // File header values
  private final static int PLAIN_FILE_ENCODING = 2;
  private final static int PLAIN_FILE_WITH_HEADER_ENCODING = 3;
  private final static int PLAIN_FILE_WITH_HEADER_MAGIC = 0xBEEFCACE;
  
  private final List<ConnectionListener> listeners =
    new ArrayList<ConnectionListener>();
  private Socket socket;
  private boolean isOpen = true;
  private InputStream inputStream;
  private OutputStream outputStream;
  
  // Incoming packets
  private List<byte[]> profilingPacketList = new ArrayList<byte[]>();
  private List<byte[]> debuggingPacketList = new ArrayList<byte[]>();
  
  // Backup file support
  private OutputStream backupOutputStream;
  private long writtenBackupBytes;
  private final String backupFileName;
  private ProfilingVersion version;
  private Thread readerThread;
  private boolean stopWritingBackupFile = false;
  private boolean isSupportedVM = true;
  private byte[] failedBytes = null;
  private byte[] failedPacket = null;
  // First profiling packet read in startProfiling(), returned by the
  // next readProfilingPacket() call.
  private byte[] firstProfilingPacket;
  
  /**
   * Constructor used for connections using TCP sockets.
   * @param host
   * @param port
   * @param withDebugging
   * @param backupFileName
   * @throws IOException
   */
  public DebuggingConnectionImpl(String host, int port, boolean withDebugging, String backupFileName) throws IOException {
    this.socket = new Socket(host, port);
    this.inputStream = socket.getInputStream();
    this.outputStream = socket.getOutputStream();
    this.backupFileName = backupFileName;
    if (backupFileName != null)
      this.backupOutputStream = new BufferedOutputStream(new FileOutputStream(backupFileName));
    performHandshake();
    startProfiling();
  }
  
  /**
   * Constructor used for connections using given streams.
   * 
   * @param in
   * @param out
   * @param withDebugging
   * @param backupFileName
   * @throws IOException
   */
  public DebuggingConnectionImpl(InputStream in, OutputStream out, boolean withDebugging, String backupFileName) throws IOException {
    this.inputStream = in;
    this.outputStream = out;
    this.backupFileName = backupFileName;
    if (backupFileName != null)
      this.backupOutputStream = new BufferedOutputStream(new FileOutputStream(backupFileName));
    startProfiling();
  }
  
  /**
   * Helper used if a connection is closed or broken. Performs
   * backup file cleanup and close resources.
   */
  private void closeAndRemove() {
    try {
      this.close();
    } catch (IOException ex) {
      Trace.warn(ex, "Could not close the connection");
    }        
    
    if (backupOutputStream != null) {
      File f = new File(backupFileName);
      // delete on exit if the file cannot be deleted now
      if (!f.delete()) f.deleteOnExit();
    }    
  }
  
  @Override
  public synchronized void close() throws IOException {
    if (!isOpen) return;
    try {
      for (ConnectionListener listener : listeners) {
        listener.closing();
      }
      inputStream.close();
      outputStream.close();
      if (socket != null)
        socket.close();
    } finally {
      isOpen = false;
    }
    try {
      readerThread.join();
    } catch (InterruptedException ex) {
      // nop
    }

    if (backupOutputStream != null) {
      backupOutputStream.close();
    }

    for (ConnectionListener listener : listeners) {
      listener.closed();
    }
  }

  /**
   * Attaches a connection listener to this debugging connection.
   *
   * @param listener
   */
  @Override
  public void addListener(ConnectionListener listener) {
    listeners.add(listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public byte[] readDebuggingPacket() throws IOException {
    // Get next packet from list, blocking receive
    byte[] packet;
    synchronized (debuggingPacketList) {
      while (debuggingPacketList.isEmpty()) {
        try {
          debuggingPacketList.wait();
        } catch (InterruptedException ex ) {
          Trace.error(ex, "Interrupted waiting on debugging packet list");
        }
      }
      packet = debuggingPacketList.remove(0);
      if (packet == END_OF_STREAM) {
        throw new EOFException();
      }
    }
    return packet;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public byte[] readProfilingPacket() throws IOException {    
    byte[] packet = null;
    
    // First return the packet read in the startProfiling() call.
    if (firstProfilingPacket != null) {
      packet = firstProfilingPacket;
      firstProfilingPacket = null;
      return packet;
    }
    
    // If the previous backup write failed, retry writing the pending bytes.
    // This block consumes failedBytes and failedPacket,
    // no further read needed in case of exceptions.
    if (failedBytes != null) {
      try {
        backupOutputStream.write(failedBytes);
        writtenBackupBytes += failedBytes.length;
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
    
    // Get next packet from the profiling packet list,
    // use blocking semantics.
    synchronized (profilingPacketList) {
      while (profilingPacketList.isEmpty()) {
        try {
          profilingPacketList.wait();
        } catch (InterruptedException ex ) {
          Trace.error(ex, "Interrupted waiting on profiling packet list");
        }
      }
      packet = profilingPacketList.remove(0);
    }
    
    // Stream end received -> return null and stop reading
    if (packet == END_OF_STREAM) {
      return null;
    }

    final int packetLength = packet.length;
    
    // Skip acknowledgment packets.
    if (packet[9] == 0x0 && packet[10] == 0x0) {
      if (!isSupportedVM) {
        version = new ProfilingVersion(0, 0, 0);
      }
      return readProfilingPacket();
    } else if ((packet[9] & 0xFF) == JDWP_PROFILING_COMMAND_SET && (packet[10] & 0xFF) == JDWP_PROFILING_COMMAND) {
      // process version message
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(packet, 11, packetLength - 11));
      final int majorVersion = dis.readUnsignedShort();
      final int minorVersion = dis.readUnsignedShort();
      final int microVersion = dis.readUnsignedShort();
      if (version == null)
        version = new ProfilingVersion(majorVersion, minorVersion, microVersion);
      // prepare backup file
      if (backupOutputStream != null) {
        // Data was already written to the backup stream.
        if (writtenBackupBytes != 0) {
          // Stop writing packets to the backup stream.
          stopWritingBackupFile = true;
          return readProfilingPacket();
        }
        // write marker to backup file and version length
        ByteArrayOutputStream tmpBackupDataStream = new ByteArrayOutputStream();
        DataOutputStream tmpDos = new DataOutputStream(tmpBackupDataStream);
        tmpDos.write(PLAIN_FILE_WITH_HEADER_ENCODING);
        tmpDos.writeInt(PLAIN_FILE_WITH_HEADER_MAGIC);
        tmpDos.writeShort(packetLength - JDWP_HEADER_LENGTH + 7);
          
        //write version packet
        tmpDos.write(packet, JDWP_HEADER_LENGTH, packetLength - JDWP_HEADER_LENGTH);
        byte[] backupData = tmpBackupDataStream.toByteArray();
        try {
          backupOutputStream.write(backupData);
          writtenBackupBytes += backupData.length;
        } catch (IOException ex) {
          failedBytes = backupData;
          throw new WriteFailedException("Write operation to profiling backup file failed.", ex);
        }
      }
      // Read next packet
      return readProfilingPacket();
    }
    
    // Append profiling data packets to the backup file unless
    // writing was stopped.
    if (!stopWritingBackupFile && backupOutputStream != null && (packet[9] & 0xFF) == JDWP_PROFILING_COMMAND_SET) {
      if (writtenBackupBytes == 0) {
        try {
          backupOutputStream.write(PLAIN_FILE_ENCODING);
          writtenBackupBytes++;
        } catch (IOException ex) {
          failedBytes = new byte[1 + packetLength - JDWP_HEADER_LENGTH];
          failedBytes[0] = PLAIN_FILE_ENCODING;
          System.arraycopy(packet, JDWP_HEADER_LENGTH, failedBytes, 1, packetLength - JDWP_HEADER_LENGTH);
          failedPacket = packet;
          throw new WriteFailedException("Write operation to profiling backup file failed.", ex);
        }
      }
      // Copy packet contents to the backup file.
      try {
        backupOutputStream.write(packet, JDWP_HEADER_LENGTH, packetLength - JDWP_HEADER_LENGTH);
        writtenBackupBytes += packetLength - JDWP_HEADER_LENGTH;
      } catch (IOException ex) {
        failedBytes = new byte[packetLength - JDWP_HEADER_LENGTH];
        System.arraycopy(packet, JDWP_HEADER_LENGTH, failedBytes, 0, packetLength - JDWP_HEADER_LENGTH);
        failedPacket = packet;
        throw new WriteFailedException("Write operation to profiling backup file failed.", ex);
      }
    }
    
    return packet;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isOpen() {
    return isOpen;
  }
    
  /**
   * {@inheritDoc}
   */
  @Override
  public void write(byte[] packet) throws IOException {
    // this lock serializes writers
    synchronized (outputStream) {
      outputStream.write(packet);
      outputStream.flush();
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void writeProfilingPacket(byte[] packet) throws IOException {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    byteStream.write(new byte[JDWP_HEADER_LENGTH]);
    byteStream.write(packet);
      
    byte[] jdwpBytes = byteStream.toByteArray();
    final int packetLength = jdwpBytes.length;
      
    //set length
    jdwpBytes[0] = (byte) ((packetLength >>> 24) & 0xFF);
    jdwpBytes[1] = (byte) ((packetLength >>> 16) & 0xFF);
    jdwpBytes[2] = (byte) ((packetLength >>> 8) & 0xFF);
    jdwpBytes[3] = (byte) ((packetLength >>> 0) & 0xFF);
    //set JDWP command set
    jdwpBytes[9] = (byte) -JDWP_PROFILING_COMMAND_SET;
    //set profiling command
    jdwpBytes[10] = (byte) JDWP_PROFILING_COMMAND;
      
    // this lock serializes writers
    try {
      synchronized (outputStream) {
        outputStream.write(jdwpBytes);
        outputStream.flush();
      }
    } catch (SocketException ex) {
      throw new IOException(ex.getMessage());
    }
  }

  /**
   * Flushes the backup file stream.
   */
  @Override
  public void flushBackupFile() throws IOException {
    if (backupOutputStream != null)
      backupOutputStream.flush();
  }

  /**
   * Returns the number of bytes written to the backup file so far.
   */
  @Override
  public long getBackupFileLength() {
    if (backupOutputStream == null)
      return 0;
    
    return writtenBackupBytes;
  }
  
  /**
   * Returns the name of the backup file.
   * 
   * @return Name of the backup file or <code>null</code>.
   */
  @Override
  public String getBackupFileName() {
    return backupFileName;
  }
  
  /**
   * Returns the version of the connected VM. 
   * 
   * @return Version object.
   */
  @Override
  public ProfilingVersion getVersion() {
    return version;
  }
  
  /**
   * Appends a packet to the profiling packet queue and unblocks all threads
   * waiting for a packet from it.
   * @param packet
   */
  @Override
  public void insertPacket(byte[] packet) {
    synchronized (profilingPacketList) {
      profilingPacketList.add(packet);
      profilingPacketList.notifyAll();
    }    
  }
  
  /**
   * Performs the initial handshake with the VM.
   * 
   * @throws IOException Something went wrong during the handshake.
   */
  private void performHandshake() throws IOException {
    HandshakePerformer hp = new HandshakePerformer();
    Thread t = new Thread(hp, "JDWP-Handshake");
    t.setDaemon(true);
    t.start();
    
    try {
      t.join(JDWP_HANDSHAKE_TIMEOUT);
    } catch (InterruptedException e) {
      throw new IOException("Interrupt during handshake", e);
    }
    
    if (!hp.finished()) {
      // Interrupt the handshake thread once timeout occurs.
      t.interrupt();
      throw new IOException("Handshake timed out");
    }
    
    if (hp.getException() != null) {      
      throw hp.getException();
    }
  }
  
  /**
   * Set up profiling communication, send out version info packet,
   * enable profiling and flush, start reader thread.
   *
   * @throws IOException
   */
  private void startProfiling()
  throws IOException {
    synchronized (outputStream) {
      outputStream.write(VERSION_INFO_PACKET);

      CommandHandlerImpl commandHandler = new CommandHandlerImpl(this);

      StartProfilingCommandImpl startCommand = new StartProfilingCommandImpl();
      commandHandler.sendCommand(startCommand);

      FlushCommandImpl flushCommand = new FlushCommandImpl();
      commandHandler.sendCommand(flushCommand);
    }

    // start reader thread as soon as command set up and flushed
    readerThread = new ConnectionReaderThread("ProfilingPacketReaderThread");
    readerThread.start();

    firstProfilingPacket = readProfilingPacket();
    if (version == null) {
      closeAndRemove();
      throw new IOException("No version information available.");
    }

    // Check for supported version
    if (!version.isCompatible(1, 6, 0)) {
      closeAndRemove();
      throw new UnsupportedVersionException("Version is not supported: "+version.toString(), version);
    }

  } //startProfiling
  
  /**
   * Reads the next JDWP packet from the input stream.
   *
   * @return the complete packet including its header
   * @throws IOException
   */
  private byte[] readPacket()
  throws IOException {
    DataInputStream stream = new DataInputStream(inputStream);
    int packetLength = stream.readInt();

    if (packetLength < JDWP_HEADER_LENGTH) throw new IOException("JDWP Packet under "+JDWP_HEADER_LENGTH+" bytes");

    byte[] packet = new byte[packetLength];
    packet[0] = (byte) ((packetLength >>> 24) & 0xFF);
    packet[1] = (byte) ((packetLength >>> 16) & 0xFF);
    packet[2] = (byte) ((packetLength >>> 8) & 0xFF);
    packet[3] = (byte) ((packetLength >>> 0) & 0xFF);

    stream.readFully(packet, 4, packetLength-4);

    return packet;
  }

  private static boolean checkVersion(String vmDescr) {
    try {
      StringTokenizer tok = new StringTokenizer(vmDescr, "\n");
      String part;
      tok.nextToken();
      tok.nextToken();
      part = tok.nextToken();

      tok = new StringTokenizer(part, "(");
      tok.nextToken();
      part = tok.nextToken();

      tok = new StringTokenizer(part, ",");
      tok.nextToken();
      part = tok.nextToken();

      tok = new StringTokenizer(part);
      String month = tok.nextToken();
      String day = tok.nextToken();
      String year = tok.nextToken();

      int dayInt = Integer.parseInt(day);
      int yearInt = Integer.parseInt(year);
      Integer monthValue = MONTH_MAP.get(month);
      if (monthValue == null) throw new NoSuchElementException("Unknown month: " + month);
      int monthInt = monthValue;

      if (yearInt < SUPPORTED_VM_YEAR) return false;
      else if (yearInt > SUPPORTED_VM_YEAR) return true;

      if (monthInt < SUPPORTED_VM_MONTH) return false;
      else if (monthInt > SUPPORTED_VM_MONTH) return true;

      if (dayInt < SUPPORTED_VM_DAY) return false;
      else return true;
    } catch (NumberFormatException ex) {
      Trace.error(ex, "Could not check version");
      return true;
    } catch (NoSuchElementException ex) {
      Trace.error(ex, "Could not check version");
      return true;
    }
  }

  /**
   * Reader thread bound to a connection. Reads packet data
   * from input stream and inserts into the input packet list.
   *
   */
  private class ConnectionReaderThread extends Thread {
    ConnectionReaderThread(String name) {
      super(name);
    }

    @Override
    public void run() {
      byte[] packet;
      try {
        while (true) {
          packet = readPacket();

          if (packet == null) return;

          List<byte[]> packetList;
          if ((packet[9] & 0xFF) == JDWP_PROFILING_COMMAND_SET) {
            // profiling response
            packetList = profilingPacketList;
          } else {
            // debugging response
            packetList = debuggingPacketList;
          }

          if ((packet[4] == 0x58) &&
              (packet[5] == 0x58) &&
              (packet[6] == 0x58) &&
              (packet[7] == 0x58)) {
            // need to check version info message
            DataInputStream tmpStream = new DataInputStream(new ByteArrayInputStream(packet, JDWP_HEADER_LENGTH, packet.length - JDWP_HEADER_LENGTH));
            String description = readUTF(tmpStream);
            isSupportedVM = checkVersion(description);
            packetList = profilingPacketList;
          }

          // insert packet into response list
          synchronized (packetList) {
            packetList.add(packet);
            packetList.notify();
          }
        }
      } catch (IOException ex) {
        // do not consider java.net.SocketException: Socket closed exception during orderly close as error
        synchronized (profilingPacketList) {
          profilingPacketList.add(END_OF_STREAM);
          profilingPacketList.notify();
        }
        synchronized (debuggingPacketList) {
          debuggingPacketList.add(END_OF_STREAM);
          debuggingPacketList.notify();
        }
      }
    }
  }  
    
  /**
   * Reads a modified UTF-8 encoded string, preceded by its byte length
   * as an int.
   */
  private static String readUTF(DataInputStream inputStream) throws IOException {
    int utflen = inputStream.readInt();
    if (utflen < 0 || utflen > inputStream.available())
      throw new UTFDataFormatException(
          "malformed input: invalid length " + utflen);
    byte[] bytearr = null;
    char[] chararr = null;
    bytearr = new byte[utflen];
    chararr = new char[utflen];

    int c, char2, char3;
    int count = 0;
    int chararr_count = 0;

    inputStream.readFully(bytearr, 0, utflen);

    // first fast loop reading all the options having the same number
    // of bytes
    while (count < utflen) {
      c = (int) bytearr[count] & 0xff;
      if (c > 127) break;
      count++;
      chararr[chararr_count++]=(char)c;
    }

    while (count < utflen) {
      c = (int) bytearr[count] & 0xff;
      switch (c >> 4) {
        case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
        /* 0xxxxxxx*/
        count++;
        chararr[chararr_count++]=(char)c;
        break;
        case 12: case 13:
        /* 110x xxxx   10xx xxxx*/
        count += 2;
        if (count > utflen)
          throw new UTFDataFormatException(
              "malformed input: partial character at end");
        char2 = (int) bytearr[count-1];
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
        char2 = (int) bytearr[count-2];
        char3 = (int) bytearr[count-1];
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
            "malformed input around byte " + count + " ("
            + new String(chararr, 0, chararr_count) + ")");
      }
    }

    return new String(chararr, 0, chararr_count);
  }

  @Override
  public InputStream getProfilingInputStream() {
    return new DebuggingConnectionInputStream(this);
  }

  /**
   * Handshake performer. Wrapped by an instance of Runnable to allow
   * usage within a thread. All values required after finishing this
   * code are available through public members.
   */
  private class HandshakePerformer implements Runnable {
    private IOException ex = null;
    private volatile boolean isFinished = false;
    
    @Override
    public void run() {
      try {
        byte[] handshakeFromBackend =
          new byte[JDWP_HANDSHAKE.length];
      
        outputStream.write(JDWP_HANDSHAKE);
        outputStream.flush();
        for (int offset = 0;
             offset < handshakeFromBackend.length;) {
          int bytesRead = inputStream.read(handshakeFromBackend, offset, handshakeFromBackend.length - offset);
          if (bytesRead < 0)
            throw new IOException("Error reading JDWP handshake.");
          
          offset += bytesRead;
        }
        if (!Arrays.equals(handshakeFromBackend, JDWP_HANDSHAKE)) {
          outputStream.close();
          inputStream.close();
          throw new IOException("Illegal handshake received.");
        }
      } catch (IOException e) {
        ex = e;
      } finally {
        isFinished = true;
      }
    }

    public boolean finished() {
      return isFinished;
    }

    public IOException getException() {
      return ex;
    }
  } // Handshake Performer class
  
} // DebuggingConnectionImpl
