/*
 * Opens client connections to file-socket servers by retrying until a deadline. testServer only
 * reports whether a connection succeeds, and closes its probe socket afterwards. connectToPid
 * looks up a process's server identifier through InspectorInfo and passes it to connectToSocket,
 * which returns the connected socket wrapped in a FileSocketAdapter. Both loops split the timeout
 * into fortieths and use each slice as both the per-attempt connect timeout and the pause between
 * attempts.
 */
package com.sap.jvm.inspector.filesocket;

import com.sap.jdk.ext.filesocket.FileSocket;
import com.sap.jdk.ext.filesocket.FileSocketAddress;
import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;

public class FileSocketConnection {

	private final static int MAX_CONNECT_TRIALS = 20;

	public static boolean testServer(final String socketIdentifier, final int timeout) {
		if(socketIdentifier == null || socketIdentifier.isEmpty())
			return false;
		long t1 = System.currentTimeMillis();
		// For example, a 2000 ms timeout gives 50 ms slices, so each round waits at most 50 ms to
		// connect plus 50 ms of sleep.
		int timeoutFraq = timeout / 40;
		boolean success = false;
		try(
				FileSocket testFS = new FileSocket();
		){
			while (!success && ((System.currentTimeMillis() - t1) < timeout)) {
				try {
					testFS.connect(new FileSocketAddress(socketIdentifier), timeoutFraq);
					success = true;
				} catch (IOException e) {
					/* Ignore. */
				}
				try {
					Thread.sleep(timeoutFraq);
				} catch (InterruptedException e) {
					/* Ignore. */
				}
			}
		}catch(IOException e) {

		}
		return success;
	}
	
	public static SocketAdapter connectToPid(int pid, int timeout) throws IOException {
		String socketIdentifier = InspectorInfo.getProfilingServerIdentifier(pid);
		if (socketIdentifier == null || socketIdentifier.isEmpty()) {
			throw new IOException("No server socket identifier could be determined for process with pid " + pid);
		}
		return connectToSocket(socketIdentifier, timeout);
	}

	public static SocketAdapter connectToSocket(final String socketIdentifier, final int timeout) throws IOException {
		if(socketIdentifier == null || socketIdentifier.isEmpty())
			throw new IOException("Socket Identifier must not be null or empty");
		long t1 = System.currentTimeMillis();
		int timeoutFrac = timeout / 40;
		FileSocket fileSocket = new FileSocket();
		FileSocketAddress serverAddr = new FileSocketAddress(socketIdentifier);
		IOException lastError = null;
		while (!fileSocket.isConnected() && (System.currentTimeMillis() - t1 < timeout)) {
			try {
				fileSocket.connect(serverAddr, timeoutFrac);
			}
			catch (IOException e) {
				lastError = e;
			}

			if (!fileSocket.isConnected()) {
				try {
					Thread.sleep(timeoutFrac);
				}
				catch (InterruptedException e) {
					/* Expected. */
				}
			}
		}
		if (!fileSocket.isConnected()) {
			fileSocket.close();
			// Rethrows the most recent connect failure so the caller sees the real cause. The
			// generic message is used only when no attempt threw.
			throw ((lastError == null)
					? new IOException("Not able to connect to FileSocket " + serverAddr.getSocketIdentifier())
					: lastError);
		}
		// The adapter takes over the connected socket, and closing the adapter closes the socket.
		return new FileSocketAdapter(fileSocket);
	}

}
