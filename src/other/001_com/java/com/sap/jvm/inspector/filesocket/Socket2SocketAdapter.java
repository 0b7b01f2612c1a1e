package com.sap.jvm.inspector.filesocket;

import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class enables a transparent remoting to bridge between two
 * communication channels.
 *
 */
public final class Socket2SocketAdapter extends Thread {

	/**
	 * The socket we're reading from
	 */
	private final SocketAdapter fromSocket;

	/**
	 * The socket we're writing to
	 */
	private final SocketAdapter toSocket;

	public Socket2SocketAdapter(SocketAdapter fromSocket, SocketAdapter toSocket) {
		this.fromSocket = fromSocket;
		this.toSocket = toSocket;
		// Daemon, so a blocked copy loop never keeps the JVM alive.
		setDaemon(true);
		setName("Socket2SocketAdapter: " + fromSocket.toString() + "->" + toSocket.toString());
	}

	@Override
	public void run() {
		try {
			InputStream in = fromSocket.getInputStream();
			OutputStream out = toSocket.getOutputStream();
			/* Disable read buffering by doing the reads on our own. */
			byte buffer[] = new byte[2048];
			// Copies one direction only; the loop ends on end of stream or on any IO error.
			for (;;) {
				int num_read = in.read(buffer, 0, buffer.length);
				// A read of zero bytes just loops again; only -1 ends the copy.
				if (num_read > 0) {
					out.write(buffer, 0, num_read);
					// Flushed per chunk so each chunk is forwarded at once rather than held in a
					// buffer.
					out.flush();
				}
				else if (num_read == -1) {
					break;
				}
			}
		}
		catch (IOException e) {
			/* Just quit. Connection has probably been closed. */
		}
		finally {
			// Both ends are closed whichever way the copy ended.
			try {
				fromSocket.close();
				toSocket.close();
			}
			catch (IOException e) {
				// TODO LOG ERROR
				e.printStackTrace();
			}
		}
	}

}
