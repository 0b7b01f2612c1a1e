/*
 * Holds a heap-dump write chunk packet. It carries a written-bytes count, a dumped-objects count
 * and a length-prefixed byte payload. The constructor reads two int64 values, an int32 length and
 * then the payload byte by byte through readData. Write emits the same sequence after packet id
 * 670. The static read builds the packet and notifies each handler in array order.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.memory.event.HprofDumpEventHandler;
import com.sap.jvm.profiling.memory.event.HprofDumpWrite;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HprofDumpWriteImpl extends ProfilingPacketImpl implements HprofDumpWrite {
	
	private final long writtenBytes;
	private final long dumpedObjects;
	private final byte data[];


	public static HprofDumpWriteImpl read(ResourceReader in, HprofDumpEventHandler[] handlers) throws IOException {
		final HprofDumpWriteImpl response;

		response = new HprofDumpWriteImpl(in);

		for (final HprofDumpEventHandler hdl : handlers) {
			hdl.handle(response);
		}

		return response;
	}
	
	/**
	 * The two int64 counts come before the length prefix; write uses the same order, so the
	 * payload always starts right after the int32 length.
	 */
	private HprofDumpWriteImpl(ResourceReader in) throws IOException {
		writtenBytes = in.readInt64();
		dumpedObjects = in.readInt64();
		int len = in.readInt32();
		data = readData(in, len);
	}

	/**
	 * A negative length throws an IOException before anything is read, and zero gives an empty
	 * array. The buffer starts at most 8192 bytes large; for example, len 20 allocates 20, and len
	 * 50000 allocates 8192 and grows while reading.
	 */
	private static byte[] readData(ResourceReader in, int len) throws IOException {
		if (len < 0) {
			throw new IOException("Invalid data length: " + len);
		}
		final ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(len, 8192));
		for (int i=0; i<len; i++) {
			buf.write(in.readInt8());
		}
		return buf.toByteArray();
	}
	
	public long getWrittenBytes() {
		return writtenBytes;
	}
	
	public long getDumpedObjects() {
		return dumpedObjects;
	}

	public byte[] getData() {
		return data;
	}

	public ProfilingPacketType getType() {
		return ProfilingPacketType.HPROF_DUMP_WRITE_EVENT;
	}

	public void print(ProfilingPrintStream out) {		
		out.print("hprof dump write: written_bytes=" + writtenBytes);
		out.print(", dumped objects=" + dumpedObjects);
		// Only the payload size is printed, never its contents.
		out.print(", len=" + data.length);
		out.println();
	}

	public void write(PacketResourceWriter out) throws IOException {
		// Packet id 670 is followed by both counts, the payload length and the raw payload bytes.
		out.initializePacket((short) 670);
		out.writeInt64(writtenBytes);
		out.writeInt64(dumpedObjects);
		out.writeInt32(data.length);
		out.writeBytes(data);
		out.finalizePacket();

	}

	public String getPacketName() {
		return "hprof dump write event";
	}
}
