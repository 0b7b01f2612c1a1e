package com.sap.jvm.profiling.impl.core.command;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.core.command.SnapshotMarkerCommand;
import com.sap.jvm.tracing.Trace;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.zip.Deflater;

/**
 * Snapshot Marker command JDWP implementation.
 * 
 *
 */
public final class SnapshotMarkerCommandImpl extends CommandImpl implements SnapshotMarkerCommand {

	  private static final int COMPRESSION_LEVEL = 5;
		
	  /**
	   * trace type.
	   */
	  private ProfilingTraceType type;

	  /**
	   * delta or absolute value?
	   */
	  private boolean delta;

	  /**
	   * snapshot name.
	   */
	  private String name;

	  /**
	   * Create a new snapshot marker command.
	   *
	   * @param type type for which the snapshots shall be written
	   * @param name snapshot name
	   * @param delta marker used for absolute or delta values
	   */
	  public SnapshotMarkerCommandImpl( ProfilingTraceType type, String name, boolean delta ) {
	    this.type = type;
	    this.name = name;
	    this.delta = delta;
	  }

	@Override
	public CommandType getType() {
		return CommandType.SNAPSHOT_MARKER;
	}

	@Override
	public byte[] asJdwpPacketResponse(long timeStamp) {
		// Builds a reply packet, then wraps it deflated in a chunk whose first int holds the
		// chunk's total length.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(out);
		try {
			stream.writeShort(1034); // flags
			stream.writeShort(0); // error code
			stream.writeLong(getId()); // id
			stream.writeLong(timeStamp); // timeStamp
			stream.writeBoolean(true); // isActive
			stream.write(this.type.getIndex()); // type
			stream.writeBoolean(this.delta); // delta
			stream.writeUTF(this.name); // name
		} catch (IOException ex) {
			// On failure, whatever was written so far is still used; the patching below assumes at
			// least 4 bytes.
			Trace.warn(ex, "I/O error during writing snapshot marker response packet");
		}
		byte[] packet = out.toByteArray();
		int length = packet.length;
		// Overwrites bytes 2-3, written as the error code 0 above, with the packet length as
		// 16-bit big-endian; the high bits are lost beyond 65535.
		packet[2] = (byte)((length >>> 8) & 0xFF);
		packet[3] = (byte)((length >>> 0) & 0xFF);
		
		out = new ByteArrayOutputStream();
		stream = new DataOutputStream(out);
		// header is not compressed
		try {
			// Header of 11 bytes; the first int is patched below with the total length, and the
			// second stays 0.
			stream.writeInt(0); // length of uncompressed packet
			stream.writeInt(0); // length of compressed packet
			stream.write(0); // no tags
			stream.write(128); // indicator for a compressed chunk of packets
			stream.write(0); // number of packets contained in this chunk
			// add compressed packet
			Deflater deflater = new Deflater(COMPRESSION_LEVEL);
			deflater.setInput(packet, 0, length);
			deflater.finish();
			// read in bytes into packet data
			int deflated = 0;
			byte[] deflaterBuffer = new byte[10240];
			// Drains the deflater in 10240-byte steps until all input is compressed.
			while (!deflater.finished()) {
				deflated = deflater.deflate(deflaterBuffer);
				if (deflated > 0) {
					stream.write(deflaterBuffer, 0, deflated);
				}
			}
			deflater.end();
		} catch (IOException ex) {
			Trace.warn(() -> "I/O error during writing snapshot marker response packet: " + ex.getMessage());
		}

		packet = out.toByteArray();
		length = packet.length;
		// Total length of header plus compressed data, as 32-bit big-endian.
		packet[0] = (byte)((length >>> 24) & 0xFF);
		packet[1] = (byte)((length >>> 16) & 0xFF);
		packet[2] = (byte)((length >>> 8) & 0xFF);
		packet[3] = (byte)((length >>> 0) & 0xFF);

		return packet;
	}

	@Override
	public void print(PrintStream stream) {
		stream.print("Snapshot marker command (trace type=");
		stream.print(this.type.getIndex());
		stream.print(", name=");
		stream.print(this.name);
		stream.print(", delta=");
		stream.print(this.delta);
		stream.print(')');
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		writeUint16(stream, PROFILING_COMMAND_SNAPSHOT_MARKER_TAG);
		stream.writeLong(getId());
		// The trace type index is sent as a single byte.
		stream.writeByte(this.type.getIndex());
		stream.writeBoolean(this.delta);
		stream.writeUTF(this.name);
	}

}
