/*
 * Reads typed packets from a ContinuedPacketReader and exposes each packet's type. The inherited
 * typed read methods consume the packet data, and further chunks are pulled in while a packet is
 * continued. forProfilingConnection first sends a handshake packet through a TypedPacketWriter and
 * checks the reply before wrapping the stream.
 */
package com.sap.jvm.util.persistence;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class TypedPacketReader extends AbstractTypedReader {
	
	protected ContinuedPacketReader packetReader;
	
	private ContinuedPacketReader.BinaryPacket packet;

	private int type;

	public TypedPacketReader(ContinuedPacketReader packetReader) {
		this.packetReader = packetReader;
	}

	private static int readUint16(InputStream is) throws IOException {
		int c1 = is.read();
		if (c1<0) {
			throw new EOFException();
		}
		int c2 = is.read();
		if (c2<0) {
			throw new EOFException();
		}
		// Big-endian: the bytes 0x01 0x02 give 258.
		return c1*256+c2;
	}


	
	public static TypedPacketReader forProfilingConnection(InputStream is, TypedPacketWriter writer, boolean sendSystemInfo) throws IOException {
		writer.startPacket(36);
		writer.writeInt64(0L);
		writer.writeUint16((char) 1);
		writer.writeUint16((char) 6);
		writer.writeUint16((char) 0);
		writer.writeBoolean(sendSystemInfo);
		writer.finishPacket();
		// The reply is five unsigned 16-bit values read directly from the stream.
		int serverMajor = readUint16(is);
		// the remaining four header fields of the server are ignored
		readUint16(is);
		readUint16(is);
		readUint16(is);
		readUint16(is);
		if (serverMajor != 1) {
			throw new IOException("Unsupported server major version "+serverMajor);
		}
		return new TypedPacketReader(new ContinuedPacketReader(new ProfilingInputStream(is), true));
	}
	
	int nextPacketType() throws IOException {
		return packetReader.readPacketType();
	}
	
	public void close() {
		packetReader.close();
	}
	
	public boolean nextNonFlushPacket() throws IOException {
		while (nextPacket()) {
			// Packets of type 501 or 1000 are skipped.
			if (type != 501 && type != 1000) {
				return true;
			}
		}
		return false;
	}
	
	public boolean nextPacket() throws IOException {
		try {
			ContinuedPacketReader.BinaryPacket nextPacket = packetReader.readBinaryPacket();
			if (nextPacket==null) {
				return false;
			}
			setNextPacketData(nextPacket);
			return true;
		} catch (EOFException e) {
			// End of stream counts as no further packet rather than as an error.
			return false;
		}
	}
	
	public int getType() {
		return type;
	}

	/**
	 * (non-API)
	 */
	@Override
	protected void ensureBytes(int nrOfBytes) throws EOFException {
		assert(nrOfBytes <= 8);
		// With no continued packet, no further data is loaded.
		if (packet == null) {
			return;
		}
		// Rebases the read position onto the next chunk, so size 100 with index 97 gives index 5.
		index -= (size - 8);
		data = packet.nextData();
		size = packet.getSize();
		// The packet is kept only while more chunks follow.
		packet = packet.isContinued() ? packet : null;
	}

	/**
	 * (non-API)
	 */ 
	private void setNextPacketData(ContinuedPacketReader.BinaryPacket binaryPacket) {
		type = binaryPacket.getType();
		size = binaryPacket.getSize();
		data = binaryPacket.getData();
		packet = binaryPacket.isContinued() ? binaryPacket : null;
		// Reads begin 8 bytes into the data.
		index = 8;
	}
}
