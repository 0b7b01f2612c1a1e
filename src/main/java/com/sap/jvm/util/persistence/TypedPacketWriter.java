/*
 * Buffers one typed packet in a 64 KiB array and writes it out with a 4-byte big-endian header of
 * type and total size. Only one packet may be active, and startPacket must come before any writes
 * or finishPacket; content that overflows is split into chunks marked with type bit 0x8000.
 */
package com.sap.jvm.util.persistence;

import java.io.IOException;
import java.io.OutputStream;

public class TypedPacketWriter extends AbstractTypedWriter {
	
	private final OutputStream os;
	
	private final byte[] buffer;
	
	private int type;
	
	private int size;

	public TypedPacketWriter(OutputStream os) {
		this.os = os;
		this.type = -1;
		this.buffer = new byte[0x10000];
	}
	
	public void startPacket(int newType) throws IOException {
		if (newType<0||newType>=0x8000) {
			throw new IOException("Invalid type "+newType);
		}
		if (type!=-1) {
			throw new IOException("Already packet active with type "+type);
		}
		// The size counts the four header bytes reserved at the start of the buffer.
		size = 4;
		type = newType;
	}
	
	public void finishAndFlushPacket() throws IOException {
		finishPacket();
		sendFlushPacket();
	}
	
	public void sendFlushPacket() throws IOException {
		startPacket(3);
		finishPacket();
	}
	
	public void finishPacket() throws IOException {
		if (type == -1) {
			throw new IOException("No active packet");
		}
		assert(size < 0x10000);
		assert(size >= 4);
		buffer[0] = (byte) ((type >> 8) & 0xff);
		buffer[1] = (byte) (type & 0xff);
		buffer[2] = (byte) ((size >> 8) & 0xff);
		buffer[3] = (byte) (size & 0xff);
		// Cleared before the write, so the packet is closed even if the write throws.
		type = -1;
		os.write(buffer, 0, size);
		os.flush();
	}
	
	@Override
	public void writeBytes(byte[] bytes, int offset, int length) throws IOException {
		if (type < 0) {
			throw new IOException("No active packet");
		}
		// For example, size 65000 plus length 600 gives 65600, so the current chunk is sent with
		// type | 0x8000 and the same type restarts at size 4.
		if (size + length >= buffer.length) {
			int oldType = type;
			type |= 0x8000;
			finishPacket();
			startPacket(oldType);
		}
		// After a restart only the 4 header bytes are used, so this rejects only a single write of
		// 65532 bytes or more.
		if (size + length >= buffer.length) {
			throw new IOException("Content too large");
		}
		System.arraycopy(bytes, offset, buffer, size, length);
		size += length;
	}

	public void close() throws IOException {
		os.close();
	}
	
}
