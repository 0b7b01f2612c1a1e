/*
 * Holds a heap-dump add-on chunk packet. It carries a 64-bit written-bytes value and a
 * length-prefixed byte payload. The constructor reads the int64, then an int32 length, then that
 * many bytes one at a time. Write produces the same layout under packet id 672. The static read
 * passes each new packet to every handler in array order.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.memory.event.HprofDumpEventHandler;
import com.sap.jvm.profiling.memory.event.HprofDumpWriteAddon;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HprofDumpWriteAddonImpl extends ProfilingPacketImpl implements HprofDumpWriteAddon {

	private final long writtenBytes;
	private final byte[] data;

	public static HprofDumpWriteAddonImpl read(ResourceReader in, HprofDumpEventHandler[] handlers) throws IOException {
		final HprofDumpWriteAddonImpl response;

		response = new HprofDumpWriteAddonImpl(in);

		for (final HprofDumpEventHandler hdl : handlers) {
			hdl.handle(response);
		}

		return response;
	}

	private HprofDumpWriteAddonImpl(ResourceReader in) throws IOException {
		writtenBytes = in.readInt64();
		int len = in.readInt32();
		data = readData(in, len);
	}

	/**
	 * Rejects a negative length with an IOException, and a length of zero yields an empty array.
	 * The initial buffer capacity is capped at 8192, so a large declared length grows the buffer
	 * only as bytes actually arrive; for example, len 100000 starts with capacity 8192.
	 */
	private static byte[] readData(ResourceReader in, int len) throws IOException {
		if (len < 0) {
			throw new IOException("Invalid data length: " + len);
		}
		final ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(len, 8192));
		for (int i = 0; i < len; i++) {
			buf.write(in.readInt8());
		}
		return buf.toByteArray();
	}

	public long getWrittenBytes() {
		return writtenBytes;
	}

	public byte[] getData() {
		return data;
	}

	public ProfilingPacketType getType() {
		return ProfilingPacketType.HPROF_DUMP_WRITE_ADDON_EVENT;
	}

	public void print(ProfilingPrintStream out) {
		out.print("hprof dump addon write: written_bytes=" + writtenBytes);
		// Prints the payload length, not its bytes.
		out.print(", len=" + data.length);
		out.println();
	}

	public void write(PacketResourceWriter out) throws IOException {
		// The int32 length is written just before the bytes, matching the constructor, which reads
		// the length first and then exactly that many bytes.
		out.initializePacket((short) 672);
		out.writeInt64(writtenBytes);
		out.writeInt32(data.length);
		out.writeBytes(data);
		out.finalizePacket();
	}

	public String getPacketName() {
		return "hprof dump write addon event";
	}
}
