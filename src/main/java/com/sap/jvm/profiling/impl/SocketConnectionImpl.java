package com.sap.jvm.profiling.impl;

import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.inspector.filesocket.FileSocketConnection;
import com.sap.jvm.inspector.filesocket.remote.RemoteFileSocketConnection;
import com.sap.jvm.profiling.ConnectionListener;
import com.sap.jvm.profiling.SocketConnection;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.exception.UnsupportedVersionException;
import com.sap.jvm.profiling.exception.WriteFailedException;
import com.sap.jvm.profiling.impl.control.command.FlushCommandImpl;
import com.sap.jvm.profiling.impl.control.command.StartProfilingCommandImpl;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.SocketAdapterFactory;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implementation of {@link SocketConnection}.
 * <br>
 *
 * Objects of this class represent a connection to a profiling server.
 *
 */
public final class SocketConnectionImpl extends InputStream implements SocketConnection {

	private SocketAdapter j9VmConnection;          // Connection to JVM
	
	private InputStream    vmFromInputStream;      // Input stream for data received from the VM
	private OutputStream   vmToOutputStream;       // Output stream for sending data to the VM
	private OutputStream   backupOutputStream;      // Output Stream for storing the entire commands.
	private long           writtenBackupBytes;     // Number of bytes written to the backupOutputStream;
	private String         backupFileName;         // Name of the file that is used for backupOutputStream; may be null
	private ArrayList<ConnectionListener> listeners; // List of ConnectionListener that will be informed if the socket connection is closed
	private boolean        isOpen;         		   // true if the connection is open, false otherwise

	/**
	 * Read under a privileged action so the system property can be read even when the caller lacks
	 * that permission. The default is 10000 ms, and a value that does not parse as an int keeps
	 * it.
	 */
	private static int CONNECTION_TIMEOUT_MS = AccessController.doPrivileged(new PrivilegedAction<Integer>(){
		public Integer run(){
			int result = 10000;
			String key = "com.sap.jvm.profiling.vmexplorer.connectionTimeout";
			// try to connect for x milliseconds
			String timeoutStr = System.getProperty(key);
			if (timeoutStr != null) {
				try {
					result = Integer.parseInt(timeoutStr);
				} catch (NumberFormatException e) {
					// keep the default timeout
				}
			}
			return result;
		}				
	}).intValue();

	private static final int PLAIN_FILE_ENCODING = 2;

	// version of the protocol that is used to exchange data with this
	// jvm profiling server
	private ProfilingVersion version;
	private byte[] failedBytes;

	public static SocketAdapter createJvmmondSocketConnection(String hostname, int pid, int daemonPort) throws IOException {
		
		SocketAdapter result = null;
		
		// A null hostname or a negative daemon port is rejected with an IOException before any RMI
		// call.
		if ((hostname != null) && (daemonPort >= 0)) {
			
			try {
				// get the server
				Registry registry = LocateRegistry.getRegistry(hostname, daemonPort);

				// and try to lookup the binding
				// ask the server for a connection to the specified process
				RemoteFileSocketConnection remoteFileSocketServer =(RemoteFileSocketConnection) registry.lookup("RemoteProfilingConnection");
				
				// The timeout is split between the server-side wait and the socket connect, so
				// both together stay within it. For example, 10000 ms gives 5000 ms to each.
				int timeoutFrac = CONNECTION_TIMEOUT_MS / 2;
				
				int serverPort = remoteFileSocketServer.createFileSocketConnection(pid, timeoutFrac);
				
				// A negative port is the server's way of reporting that no connection to the
				// process could be made.
				if (serverPort < 0) {
					throw new IOException("is jvmmond still running ?");
				}
				
				// and connect to it
				Socket clientSocket = new Socket();
				clientSocket.connect(new InetSocketAddress(hostname, serverPort), timeoutFrac);
				
				result = SocketAdapterFactory.getForSocket(clientSocket);
			} catch (RemoteException re) {
				throw new IOException(re.getMessage());
			} catch (NotBoundException nbe) {
				throw new IOException(nbe.getMessage());
			}

		} else {
			throw new IOException("Illegal arguments: hostname=" + hostname + ", daemonPort=" + daemonPort);
		}
		
		return result;
	}

	public static SocketAdapter createFileSocketConnection(int pid, String socketIdentifier) throws IOException {
		String id = socketIdentifier;
		// Without an explicit identifier, it is derived from the pid.
		if (id == null) {
			id = InspectorInfo.getProfilingServerIdentifier(pid);
		}
		return FileSocketConnection.connectToSocket(id, CONNECTION_TIMEOUT_MS);
	}
	
	/**
	 * Create a SocketConnectionImpl from an already existing connection. 
	 *  
	 * @param vmConnection Connection to JVM.
	 * @param fileNameForBackup Name of the file to which all received profiling packets will be stored or <tt>null</tt>, if no backup
	 * should be made. 
	 */
	public SocketConnectionImpl(SocketAdapter vmConnection, String fileNameForBackup) throws IOException {
		j9VmConnection = vmConnection;
		initConnection(fileNameForBackup);
	}

	/**
	 * The stream fields and the listener list must be set before startProfiling(), which reads and
	 * writes through them. The constructor therefore blocks until the handshake completes or
	 * fails.
	 */
	private void initConnection(String fileNameForBackup) throws IOException {
		vmFromInputStream   = j9VmConnection.getInputStream();
		vmToOutputStream    = j9VmConnection.getOutputStream();
		isOpen              = true;
		listeners           = new ArrayList<ConnectionListener>();
		this.backupFileName = fileNameForBackup;
		failedBytes = null;

		if (fileNameForBackup != null) {
			backupOutputStream = new BufferedOutputStream(new FileOutputStream(fileNameForBackup));
		}
		startProfiling();
	}

	/**
	 * Repeated calls do nothing. Listeners get closing() before the streams are shut and closed()
	 * after. If shutting a stream throws, isOpen still becomes false, but the backup file and
	 * closed() are skipped.
	 */
	public synchronized void close() throws IOException {
		if (!isOpen) {
			return;
		}

		try {
			Iterator<ConnectionListener> iter = listeners.iterator(); 
			while (iter.hasNext()) {
				ConnectionListener element = iter.next();
				element.closing();
			}		

			vmFromInputStream.close();
			vmToOutputStream.close();
			if (j9VmConnection != null) {
				j9VmConnection.close();
			}
		}
		finally {
			isOpen = false;
		}		

		if (backupOutputStream != null) {
			backupOutputStream.close();
		}

		Iterator<ConnectionListener> iter = listeners.iterator(); 
		while (iter.hasNext()) {
			ConnectionListener element = iter.next();
			element.closed();
		}

	}

	public boolean isOpen() {
		return isOpen;
	}

	public void write(byte[] packet) throws IOException {
		// Locking the output stream keeps packets from concurrent writers from interleaving.
		// startProfiling() takes the same lock.
		synchronized(vmToOutputStream) {
			vmToOutputStream.write(packet);
			vmToOutputStream.flush();
		} 
	}

	public void writeProfilingPacket(byte[] profilingPacket) throws IOException {
		write(profilingPacket);
	}

	public void addListener(ConnectionListener listener) {
		listeners.add(listener);
	}

	public void flushBackupFile() throws IOException {
		if (backupOutputStream != null) {
			backupOutputStream.flush();
		}
	}

	public long getBackupFileLength() {
		// Without a backup file the length is 0. Otherwise it includes the leading encoding byte.
		if (backupOutputStream == null) return 0;
		return writtenBackupBytes;
	}

	public String getBackupFileName() {
		return backupFileName;
	}

	public ProfilingVersion getVersion() {
		return version;
	}

	private void startProfiling() throws IOException {
		// The handshake is read directly from the VM stream, so these bytes never reach the backup
		// file.
		DataInputStream dis = new DataInputStream(vmFromInputStream);
		int profilingServerMajorVersion  = dis.readUnsignedShort();
		int profilingServerMinorVersion  = dis.readUnsignedShort();

		// Check for the expected major version.
		if (profilingServerMajorVersion != 1) {
			ProfilingVersion profilingServerVersion = new ProfilingVersion(profilingServerMajorVersion, profilingServerMinorVersion, 0);
			throw new UnsupportedVersionException("Profiling Server Version is not supported: " + profilingServerMajorVersion, profilingServerVersion);
		}

		// Send a start command to the profiling server.
		synchronized(vmToOutputStream) {
			CommandHandlerImpl commandHandler = new CommandHandlerImpl(this);
			StartProfilingCommandImpl startCommand = new StartProfilingCommandImpl();
			commandHandler.sendCommand(startCommand);

			// Send a flush command to the profiling server.
			FlushCommandImpl flushCommand = new FlushCommandImpl();
			commandHandler.sendCommand(flushCommand);
		}

		// Read the version.
		int majorVersion = dis.readUnsignedShort();
		int minorVersion = dis.readUnsignedShort();
		int microVersion = dis.readUnsignedShort();
		version = new ProfilingVersion(majorVersion, minorVersion, microVersion);

		if (version == null) {
			throw new IOException("No version information available.");
		}

		// Is the version compatible?
		if (!version.isCompatible(1,6,0)) {
			throw new UnsupportedVersionException("Version is not supported: " + version.toString(), version);
		}
	}

	private void backupBytes(byte[] bytes, int off, int len) throws WriteFailedException {
		if (backupOutputStream == null) return;

		try {
			// The first byte of the file marks the encoding and is counted. For example, a first
			// read of 100 bytes makes the length 101.
			if (writtenBackupBytes == 0) {
				backupOutputStream.write(PLAIN_FILE_ENCODING);
				writtenBackupBytes++;
			}
			backupOutputStream.write(bytes, off, len);
			writtenBackupBytes += len;
		}
		catch (IOException ex) {
			// The bytes are copied because the caller's buffer may be reused. When a retry of
			// failedBytes fails again, the array is kept as is.
			if (bytes != failedBytes) {
				failedBytes = new byte[len];
				System.arraycopy(bytes, off, failedBytes, 0, len);
			}
			throw new WriteFailedException("Write operation to profiling backup file failed.", ex);
		}

	}

	/* 
	 * Reads bytes from the VM and stores them in the backup file, if one is used.
	 * Bytes that could not be written to the backup file before are written first.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		// Earlier unsaved bytes go to the backup before new data, keeping the file in stream
		// order. They are cleared only after the write succeeds.
		if (failedBytes != null) {
			backupBytes(failedBytes, 0, failedBytes.length);
			failedBytes = null;
		}

		int num_read = vmFromInputStream.read(b, off, len);
		if (num_read > 0) {
			backupBytes(b, off, num_read);
		}
		// A read of zero bytes is reported as end of stream, even when len is 0.
		return num_read == 0 ? -1 : num_read; 
	}

	private byte[] singleByteBuffer = new byte[1];

	/** NOT RECOMMENDED for use. Use <code>getProfilingInputStream()</code> instead. */
	public int read() throws IOException 
	{
		int num_read = read(singleByteBuffer, 0, singleByteBuffer.length);
		// Masking gives the byte as 0..255, so it cannot be confused with -1.
		return num_read < 0 ? num_read : (singleByteBuffer[0] & 0xFF); 
	}

	public InputStream getProfilingInputStream() {
		// Reading through this object is what feeds the backup file.
		return this;
	}

	
	
	
}
