/*
 * Holds the packet that opens a heap-dump sequence. It carries two 64-bit time values, a dump
 * name, four flags and an int32 dump index. The private constructor reads these in the order
 * timestamp, startTime, name, the four booleans, then index, and write emits them in exactly that
 * order after packet id 668. The static read creates the packet and notifies every handler in
 * array order before returning it. The flag getters expose the stored booleans unchanged.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.memory.event.HprofDumpEventHandler;
import com.sap.jvm.profiling.memory.event.HprofDumpStart;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.Date;

public class HprofDumpStartImpl extends ProfilingPacketImpl implements HprofDumpStart {
	
	private final String name;
	private final boolean includeAddons;
	private final boolean ensureIdsForAllObjects;
	private final boolean forceGcRequested;
	private final boolean forcedGc;
	private final int index;

	private final long timestamp;
	private final long startTime;

	public static HprofDumpStartImpl read(ResourceReader in, HprofDumpEventHandler[] handlers) throws IOException {
		final HprofDumpStartImpl response;

		response = new HprofDumpStartImpl(in);

		for (final HprofDumpEventHandler hdl : handlers) {
			hdl.handle(response);
		}

		return response;
	}
	
	/**
	 * The four booleans are read in a fixed order, and write keeps the same order, so reordering
	 * them on one side alone would silently swap the flag values.
	 */
	private HprofDumpStartImpl(ResourceReader in) throws IOException {
		timestamp = in.readInt64();
		startTime = in.readInt64();
		
		name = in.readString();
		includeAddons = in.readBoolean();
		ensureIdsForAllObjects = in.readBoolean();
		forceGcRequested = in.readBoolean();
		forcedGc = in.readBoolean();
		
		index = in.readInt32();
	}
	
	public ProfilingPacketType getType() {
		return ProfilingPacketType.HPROF_DUMP_START_EVENT;
	}

	public void print(ProfilingPrintStream out) {
		// The timestamp uses the stream's time directive, whereas startTime is rendered by
		// java.util.Date as milliseconds since the epoch.
		out.print("hprof dump start: name=" + name);
		out.format(", timestamp=%*t", timestamp);
		out.print(", startTime=" + new Date(startTime));

		out.print(", includeAddons=" + includeAddons);
		out.print(", ensureIdsForAllObjects=" + ensureIdsForAllObjects);
		out.print(", forceGcRequested=" + forceGcRequested);
		out.print(", forcedGc=" + forcedGc);
		out.print(", index=" + index);

		out.println();
	}

	public String getName() {
		return name;
	}

	public boolean includesAddons() {
		return includeAddons;
	}

	public boolean ensuredIdsForAllObjects() {
		return ensureIdsForAllObjects;
	}

	public boolean forcedGc() {
		return forcedGc;
	}

	public int getDumpIndex() {
		return index;
	}

	public void write(PacketResourceWriter out) throws IOException {
		// Packet id 668 is written before the fields, which follow in the constructor's read
		// order.
		out.initializePacket((short) 668);
		out.writeInt64(timestamp);
		out.writeInt64(startTime);
		out.writeString(name);
		out.writeBoolean(includeAddons);
		out.writeBoolean(ensureIdsForAllObjects);
		out.writeBoolean(forceGcRequested);
		out.writeBoolean(forcedGc);
		out.writeInt32(index);
		out.finalizePacket();
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Returns the requested flag, which is read and printed separately from forcedGc.
	 */
	public boolean forceGcRequested() {
		return forceGcRequested;
	}

	public String getPacketName() {
		return "hprof dump start event";
	}
}
