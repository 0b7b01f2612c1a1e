/*
 * Reads a board's initial content as one length-prefixed byte block, keeps it whole, and writes it
 * back in the same length-then-bytes layout.
 */
package com.sap.jvm.monitoring.impl.difference.event;

import com.sap.jvm.monitoring.difference.event.BoardInitialContentEvent;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.PacketResourceWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BoardInitialContentEventImpl extends ProfilingPacketImpl
implements BoardInitialContentEvent {
	private final int sizeInBytes;
	private final byte [] buffer;

	public static BoardInitialContentEventImpl read(ResourceReader reader,
			IOEventHandler handler, MappingInformation mapInfo) throws IOException {
		return new BoardInitialContentEventImpl(reader, mapInfo);
	}

	protected BoardInitialContentEventImpl(ResourceReader reader, MappingInformation mapInfo)
	throws IOException {
		this.sizeInBytes = reader.readInt32();
		// Zero is accepted and yields an empty buffer; only negative sizes are rejected.
		if(sizeInBytes < 0) {
			throw new IOException("Invalid buffer size (" + sizeInBytes + ")");
		}
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for(int i=0; i<sizeInBytes; i++) {
			short shortValue = reader.readUint8();
			// Unlike the difference event, bytes are cast directly with no offset of 128, so 200
			// is stored as -56, the same bit pattern.
			content.write((byte) shortValue);
		}
		this.buffer = content.toByteArray();
	}

	@Override
	public String getPacketName() {
		return "monitoring board initial content event";
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITORING_BOARD_CONTENT_EVENT;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("Size : %*B", sizeInBytes);
	}

	@Override
	public byte[] getBuffer() {
		return this.buffer;
	}

	@Override
	public int getBufferSize() {
		return sizeInBytes;
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// Size is written before the bytes and finalizePacket comes last, matching the order the
		// constructor reads.
		writer.writeInt32(sizeInBytes);
		writer.writeBytes(this.buffer);
		writer.finalizePacket();
	}
}
