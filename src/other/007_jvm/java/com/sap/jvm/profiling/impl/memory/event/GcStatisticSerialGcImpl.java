package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.event.GcStatisticSerialGc;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of GC statistic based on serial collector. For methods description {@link GcStatisticSerialGc},
 * {@link GcStatisticImpl}.
 */
public final class GcStatisticSerialGcImpl extends GcStatisticImpl implements GcStatisticSerialGc {
	/**
	 * Reads Serial GC Statistic object from given resource
	 * 
	 * @param reader
	 *            reader object for reading packet content
	 * @param handlers
	 *          listeners of GC events
	 * @param mapInfo
	 *            information about events in the packets
	 * @param collectEvents
	 *            flag of presence of gc event
	 * @return {@link GcStatisticSerialGcImpl}
	 * @throws IOException
	 */
	public static GcStatisticSerialGcImpl read(ResourceReader reader, GcEventHandler[] handlers,
			MappingInformation mapInfo, boolean collectEvents) throws IOException {

		// With events the plain layout is read, otherwise the compact one. Handlers run in array
		// order on the finished object; an empty array notifies nobody.
		GcStatisticSerialGcImpl result = collectEvents ? new GcStatisticSerialGcImpl(reader, mapInfo, 0) 
				: new GcStatisticSerialGcImpl(reader, mapInfo);
		for (GcEventHandler handler: handlers) {
			handler.handle(result);
		}
		return result;
	}

	/**
	 * Neither layout has fields beyond the base ones, so the two constructors differ only in which
	 * base constructor they call.
	 */
	public GcStatisticSerialGcImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
		super(reader, mapInfo, GcType.SERIAL_GC);
	}

	public GcStatisticSerialGcImpl(ResourceReader reader, MappingInformation mapInfo, int dummy) throws IOException {
		super(reader, mapInfo, GcType.SERIAL_GC, dummy);
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		super.print(stream);
		printEvents(stream);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// Only the base fields follow the packet header, matching both constructors.
		writer.initializePacket((short) 696);
		super.write(writer);
		writer.finalizePacket();
	}

	public ProfilingPacketType getType() {
		return ProfilingPacketType.GC_STATISTIC_SERIAL_GC_EVENT;
	}

	public String getPacketName() {
		return "Serial GC event";
	}
}
