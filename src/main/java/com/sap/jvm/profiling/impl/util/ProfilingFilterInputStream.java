package com.sap.jvm.profiling.impl.util;

import com.sap.jvm.profiling.impl.ConnectionImpl;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream over the payload of the profiling packets read from a connection,
 * with the JDWP header of each packet skipped.
 */
public class ProfilingFilterInputStream extends InputStream
		implements com.sap.jvm.profiling.util.persistence.ProfilingInputStream.DataProvider {

	private final ConnectionImpl connection;

	/**
	 * Size of the JDWP header at the start of every packet, which the stream skips.
	 */
	private static final int JDWP_HEADER_SIZE = 11;

	private byte[] packet;

	private int availableBytesInPacket = 0;

	private int offset = 0;

	/**
	 * @param connection
	 * @throws IOException
	 */
	public ProfilingFilterInputStream(ConnectionImpl connection)
			throws IOException {
		super();
		this.connection = connection;
	}

	/**
	 * @return the next byte, or -1 if no more packets are available
	 * @throws IOException
	 */
	public int read() throws IOException {
		int retValue = -1;
		try {
			// A new packet is fetched only once the current one is used up. A null packet ends the
			// stream with -1.
			if (this.availableBytesInPacket == 0) {
				this.packet = this.connection.readProfilingPacket(); // may return null
				if (packet == null) return -1;
				// A 20-byte packet, for example, gives 9 payload bytes starting at offset 11.
				this.availableBytesInPacket = packet.length - JDWP_HEADER_SIZE;
				this.offset = JDWP_HEADER_SIZE;
			}
			assert this.availableBytesInPacket != 0;
			retValue = this.packet[this.offset] & 0xFF;
			--this.availableBytesInPacket;
			++this.offset;
			return retValue;
		} catch (IOException ex) {
			throw ex;
		}
	}

	/**
	 * Reads at most up to the end of the current packet.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		int currentRead;
		for (currentRead = 0; currentRead < len; ++currentRead) {
			// Stops at a packet boundary once some bytes are read, so the call does not wait for
			// the next packet while it already has data to return.
			if (currentRead > 0 && this.availableBytesInPacket == 0) return currentRead;
			int nextByte = read();
			if (nextByte == -1) break;
			b[off + currentRead] = (byte)nextByte; 
		}
		// A call that stored no bytes reports -1.
		return currentRead == 0 ? -1 : currentRead;
	}
}
