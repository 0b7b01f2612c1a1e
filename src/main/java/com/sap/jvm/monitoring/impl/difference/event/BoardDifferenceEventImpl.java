/*
 * Parses a board difference packet from a ResourceReader and keeps each diff as its own byte
 * array; it can also print a summary or write the packet back in the same layout. The wire layout
 * is the diff count, then the version, then for each diff a length followed by that many bytes.
 * Only version 0 is decoded, and write mirrors the constructor's read order, so a parsed packet is
 * written back with the same bytes.
 */
package com.sap.jvm.monitoring.impl.difference.event;

import com.sap.jvm.monitoring.difference.event.BoardDifferenceEvent;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.PacketResourceWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BoardDifferenceEventImpl
extends ProfilingPacketImpl
implements BoardDifferenceEvent {
	/**
	 * Sum of all diff lengths read; stays 0 when the version is unsupported.
	 */
	private int             sizeInBytes;
	private final int       version;
	private final List<byte []> diffVector;

	public static BoardDifferenceEventImpl read(ResourceReader reader, IOEventHandler handler,
			MappingInformation mapInfo) throws IOException {
		return new BoardDifferenceEventImpl(reader, mapInfo);
	}

	/**
	 * Count and version are read before anything is decided, so both are consumed even for an
	 * unknown version; in that case no diffs are read, the list stays empty and the rest of the
	 * payload is left unread. A negative count simply skips the loop.
	 */
	protected BoardDifferenceEventImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
		int countDiffPackages = reader.readInt32();
		this.version = reader.readInt32();
		this.diffVector  = new ArrayList<byte[]>();
		sizeInBytes = 0;
		if(this.containsSupportedVersion()) {
			for(int i=0; i<countDiffPackages; i++) {
				int sizeOfDiff =  reader.readInt32();
				// A negative length aborts parsing with an IOException instead of producing an
				// empty diff.
				if(sizeOfDiff < 0) {
					throw new IOException("Invalid difference size (" + sizeOfDiff + ")");
				}
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				for(int j=0; j<sizeOfDiff; j++){
					short shortValue = reader.readUint8();
					content.write(convertUnsignedToSignedByte(shortValue));
				}
				byte [] temp = content.toByteArray();
				this.diffVector.add(temp);
				sizeInBytes += sizeOfDiff;
			}
		}
	}

	public boolean containsSupportedVersion() {
		return this.version == 0;
	}

	/**
	 * Shifts an unsigned 0..255 value down by 128 rather than reinterpreting its bits: 0 becomes
	 * -128, 200 becomes 72 and 255 becomes 127, so stored bytes carry this offset.
	 */
	private byte convertUnsignedToSignedByte(int unsignedValue) {
		return (byte)(-128 + unsignedValue);
	}

	@Override
	public String getPacketName() {
		return "monitoring board difference event";
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITORING_BOARD_DIFFERENCE_EVENT;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);

		if(this.containsSupportedVersion()) {
			stream.formatln("Size    : %*B", this.getBufferSize());
			stream.formatln("Version : %d", version);
			stream.formatln("Diffs   : %d", this.diffVector.size());
		} else {
			stream.formatln("Unsupported version : %d", this.version);
		}
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// Writing an event with an unsupported version throws, since its diffs were never read and
		// cannot be reproduced.
		if(this.containsSupportedVersion()) {
			writer.writeInt32(this.diffVector.size());
			writer.writeInt32(this.version);
			for(int i=0; i<this.diffVector.size(); i++) {
				writer.writeInt32(this.diffVector.get(i).length);
				byte [] stored = this.diffVector.get(i);
				byte [] raw = new byte[stored.length];
				for(int j=0; j<stored.length; j++) {
					// Reverses the shift applied when reading, so the original bytes are written.
					raw[j] = (byte)(stored[j] + 128);
				}
				writer.writeBytes(raw);
			}
			writer.finalizePacket();
		} else {
			throw new IOException("Unknown package version (" + this.version + ") ...");
		}

	}
	@Override
	public int getBufferSize() {
		return sizeInBytes;
	}
	@Override
	public int getBufferCount() {
		return this.diffVector.size();
	}
	@Override
	public Iterator<byte[]> getDiffIterator() {
		return this.diffVector.iterator();
	}
}
