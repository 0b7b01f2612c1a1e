package com.sap.jvm.inspector.filesocket;

import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;

/**
 * Helpers for connecting to FileSockets.
 */
public class FileSocketConnection {

	private static final int MAX_CONNECT_TRIALS = 20;
	
	/** Check whether the given socket is already bound to a ServerFileSocket.
	 * <p>
	 * The test is <b>destructive</b> and should be finished quickly since it counts as 
	 * anomaly on the server.
	 * </p><p> 
	 * Connection attempts are retried in steps of timeout / 40 milliseconds.
	 * </p>
	 * 
	 * @param socketIdentifier identifies the socket, must not be null or empty.
	 * @param timeout the maximum time should take for checking in milliseconds.
	 * @return true if a server process is present, false otherwise.
	 */
	public static boolean testServer(String socketIdentifier, int timeout) {
		// Returns false without opening a socket when there is no identifier to test.
		if (socketIdentifier == null || socketIdentifier.isEmpty()) {
			return false; // not possible
		}
		final long t1 = System.currentTimeMillis();
		// Each attempt may take one fraction to connect plus one fraction of sleep. For example,
		// 2000 ms gives 50 ms per step, so about 20 attempts. Any timeout below 40 gives 0.
		final int timeoutFraq = timeout / 40; // divide into retries
		boolean success = false;
		// try-with-resources closes the socket right after a successful connect. This is why the
		// test counts as an anomaly on the server.
		try(FileSocket testFS = new FileSocket() ) {
			// The elapsed time is checked only between attempts, so a single attempt can run past
			// the timeout.
			while(success == false && System.currentTimeMillis() - t1 < timeout) {
				try {
					testFS.connect(new FileSocketAddress(socketIdentifier), timeoutFraq);
					success = true;
				}
				catch (IOException connectError) {
					// not connected yet, retry
				}
				try {
					Thread.sleep(timeoutFraq);
				}
				catch(InterruptedException sleepError) {
					// next try
				}
			}
		} catch(IOException e) {
			// here we do nothing, ie success will be false
		}
		return success;
	}
	
	/** Connect to the profiling server socket of the process with the given pid.
	 * 
	 * @param pid the process id of the server process
	 * @param timeout the maximum time in milliseconds that the connect should take.
	 * @return a SocketAdapter for the connected FileSocket
	 * @throws IOException
	 */
	public static SocketAdapter connectToPid(int pid, int timeout) throws IOException {
		final String socketIdentifier = InspectorInfo.getProfilingServerIdentifier(pid);
		// Fails before any socket is created when no identifier exists for the pid.
		if (socketIdentifier == null || socketIdentifier.isEmpty()) {
			throw new IOException("No server socket identifier could be determined for process with pid "+pid);
		}
		return connectToSocket(socketIdentifier, timeout);
	}
	
	/** Connect to a provided socketIdentifier.
	 * 
	 * @param socketIdentifier
	 * @param timeout the maximum time in milliseconds that the connect should take.
	 * @return a SocketAdapter for the connected FileSocket
	 * @throws IOException the last connection error, or a generic one if none occurred
	 */
	public static SocketAdapter connectToSocket(String socketIdentifier, int timeout) throws IOException {
		if (socketIdentifier == null || socketIdentifier.isEmpty()) {
			throw new IOException("Socket Identifier must not be null or empty");
		}
		final long t1 = System.currentTimeMillis();
		// Same split as in testServer: 2000 ms gives 50 ms per connect and per sleep. Any timeout
		// below 40 gives 0.
		final int timeoutFrac = timeout / 40; // divide into retries
		// On failure this socket is closed below. On success the returned adapter owns it.
		FileSocket fileSocket = new FileSocket();
		final FileSocketAddress serverAddr = new FileSocketAddress(socketIdentifier);
		IOException lastError = null;
		while(!fileSocket.isConnected() && System.currentTimeMillis() - t1 < timeout) {
			try {
				fileSocket.connect(serverAddr, timeoutFrac);
			}
			catch (IOException connectError) {
				// Only the latest failure is kept and rethrown if no connect succeeds.
				lastError = connectError;
			}
			if (!fileSocket.isConnected()) 
			{
				try {
					Thread.sleep(timeoutFrac);
				}
				catch(InterruptedException sleepError) {
					// ignore and retry
				}
			}
		}
		if (!fileSocket.isConnected()) {
			fileSocket.close();
			// The generic exception appears only if no attempt was made, for example when timeout
			// is 0 or negative.
			throw (lastError == null) ? new IOException("Not able to connect to FileSocket " + serverAddr.getSocketIdentifier()) : lastError;
		}
		return new FileSocketAdapter(fileSocket);
	}
}
