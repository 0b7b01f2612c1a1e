package com.sap.jvm.inspector.filesocket;

import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Socket2Socket adapter. Copies all data coming in on one socket to the other. <br/>
 * <br/>
 * Accepts two sockets connected with SocketAdapter and tries to copy all data
 * from the first to the second socket. If one of the sockets or both are closed, the adapter
 * will try to close both of them.
 */

public final class Socket2SocketAdapter extends Thread {

	private final SocketAdapter fromSocket;
	private final SocketAdapter toSocket;

	public Socket2SocketAdapter(SocketAdapter fromSocket, SocketAdapter toSocket) {
		this.fromSocket = fromSocket;
		this.toSocket = toSocket;
		// Daemon thread, so a forwarder blocked in read does not keep the JVM alive.
		setDaemon(true);
		setName("Socket2SocketAdapter: " + fromSocket.toString() + "->" + toSocket.toString());
	}

	@Override
	public void run() {
		try {
			InputStream in = fromSocket.getInputStream();
			OutputStream out = toSocket.getOutputStream();
			byte[] buffer = new byte[2048];
			while (true) {
				// Each pass copies at most 2048 bytes.
				int num_read = in.read(buffer, 0, buffer.length);
				// A read of 0 bytes writes nothing and reads again.
				if (num_read > 0) {
					out.write(buffer, 0, num_read);
					// Flushing each chunk forwards data as soon as it arrives.
					out.flush();
				} else if (num_read == -1) {
					break;
				}
			}
		} catch (IOException e) {
			// Do not print exceptions for socket errors.
			// The sockets may be closed by the other side while this socket
			// is trying to forward data. Both sockets are closed below.
		} finally {
			try {
				// Both sockets are closed on end of stream and on any I/O error, so the peer sees
				// the end as well.
				fromSocket.close();
				toSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
