/*
 * Holds the packet that closes a heap-dump sequence. It carries two time values, the dump size, an
 * add-on size and an object count, all stored as 64-bit integers. The private constructor reads
 * them from a ResourceReader in a fixed order, and write emits them in that same order after
 * packet id 669. The static read builds the packet and passes it to every handler in array order
 * before returning it.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.memory.event.HprofDumpEnd;
import com.sap.jvm.profiling.memory.event.HprofDumpEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.Date;

public class HprofDumpEndImpl extends ProfilingPacketImpl implements HprofDumpEnd {
	
	private final long timestamp;
	private final long endTime;
	
	private final long size;
	private final long addonSize;
	private final long nrOfObjects;

	public static HprofDumpEndImpl read(ResourceReader in, HprofDumpEventHandler[] handlers) throws IOException {
		final HprofDumpEndImpl response;

		response = new HprofDumpEndImpl(in);

		for (final HprofDumpEventHandler hdl : handlers) {
			hdl.handle(response);
		}

		return response;
	}
	
	/**
	 * The field order here must match write, otherwise a packet written by write would be read
	 * back with its values shifted into the wrong fields.
	 */
	private HprofDumpEndImpl(ResourceReader in) throws IOException {
		timestamp = in.readInt64();
		endTime = in.readInt64();
		
		size = in.readInt64();
		addonSize = in.readInt64();
		nrOfObjects = in.readInt64();
	}
	
	public ProfilingPacketType getType() {
		return ProfilingPacketType.HPROF_DUMP_END_EVENT;
	}

	public void print(ProfilingPrintStream out) {		
		// The sizes and the timestamp use the stream's own format directives, while endTime is
		// shown through java.util.Date, which treats the value as milliseconds since the epoch.
		out.format("hprof dump end: size=%*B", size);
		out.format(", addonSize=%*B", addonSize);
		out.print(", nrOfObjects=" + nrOfObjects);
		out.format(", timestamp=%*t", timestamp);
		out.println(", endTime=" + new Date(endTime));
	}

	public void write(PacketResourceWriter out) throws IOException {
		// Packet id 669 precedes the five int64 values, written in the order the constructor reads
		// them.
		out.initializePacket((short) 669);
		out.writeInt64(timestamp);
		out.writeInt64(endTime);
		out.writeInt64(size);
		out.writeInt64(addonSize);
		out.writeInt64(nrOfObjects);
		out.finalizePacket();
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getSize() {
		return size;
	}

	public long getAddonSize() {
		return addonSize;
	}
	
	public long getNumberOfObjects() {
		return nrOfObjects;
	}
	
	public String getPacketName() {
		return "hprof dump end event";
	}
}
