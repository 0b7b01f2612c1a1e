/*
 * Turns the packets of a debugging connection into one byte stream, fetching the next packet
 * lazily once the current payload is used up.
 */
package com.sap.jvm.profiling.impl;

import java.io.IOException;
import java.io.InputStream;

/**
 * The profiling data of a debugging connection as a stream: the payloads of the profiling packets
 * (each JDWP packet without its 11 byte header), one after the other, in the order
 * {@link DebuggingConnectionImpl#readProfilingPacket()} hands them out.
 */
class DebuggingConnectionInputStream extends InputStream {

	private static final int JDWP_HEADER_LENGTH = 11;

	private final DebuggingConnectionImpl connection;
	private byte[] packet;
	private int pos;
	private boolean endOfStream;

	DebuggingConnectionInputStream(DebuggingConnectionImpl connection) {
		this.connection = connection;
	}

	/**
	 * Makes sure there is an unread byte; false at end of stream.
	 */
	private boolean fill() throws IOException {
		// Packets with no payload, 11 bytes or fewer, are skipped; after a null packet the stream
		// stays at end and the connection is not asked again.
		while (!endOfStream && (packet == null || pos >= packet.length)) {
			packet = connection.readProfilingPacket();
			if (packet == null) {
				endOfStream = true;
			}
			pos = JDWP_HEADER_LENGTH;
		}
		return !endOfStream;
	}

	@Override
	public int read() throws IOException {
		if (!fill()) {
			return -1;
		}
		return packet[pos++] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (!fill()) {
			return -1;
		}
		// A read never spans packets: with 4 bytes left and len 10 it returns 4.
		int n = Math.min(len, packet.length - pos);
		System.arraycopy(packet, pos, b, off, n);
		pos += n;
		return n;
	}

	@Override
	public int available() {
		// Counts only the current packet, without fetching one.
		return packet == null ? 0 : Math.max(0, packet.length - pos);
	}
}
