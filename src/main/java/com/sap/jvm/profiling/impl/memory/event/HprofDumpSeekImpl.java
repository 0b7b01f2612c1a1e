/*
 * Holds a heap-dump seek packet that carries a single 64-bit offset. The static read builds it
 * from the reader and hands it to each handler in array order. Write emits packet id 671 followed
 * by that offset, the same single int64 the constructor reads.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.memory.event.HprofDumpEventHandler;
import com.sap.jvm.profiling.memory.event.HprofDumpSeek;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class HprofDumpSeekImpl extends ProfilingPacketImpl implements HprofDumpSeek {
	
	private final long offset;

	public static HprofDumpSeekImpl read(ResourceReader in, HprofDumpEventHandler[] handlers) throws IOException {
		final HprofDumpSeekImpl response;

		response = new HprofDumpSeekImpl(in);

		for (final HprofDumpEventHandler hdl : handlers) {
			hdl.handle(response);
		}

		return response;
	}
	
	private HprofDumpSeekImpl(ResourceReader in) throws IOException {
		// The packet body is exactly one int64, so no other field may be read or written around it
		// without changing both the constructor and write.
		offset = in.readInt64();
	}
	
	public long getSeekOffset() {
		return offset;
	}


	public ProfilingPacketType getType() {
		return ProfilingPacketType.HPROF_DUMP_SEEK_EVENT;
	}

	public void print(ProfilingPrintStream out) {		
		// Prints the raw offset number with no size formatting.
		out.println("hprof dump seek: offset=" + offset);
	}

	public void write(PacketResourceWriter out) throws IOException {
		// Packet id 671 marks a seek; the offset is the only payload.
		out.initializePacket((short) 671);
		out.writeInt64(offset);
		out.finalizePacket();
	}

	public String getPacketName() {
		return "hprof dump seek event";
	}
}
