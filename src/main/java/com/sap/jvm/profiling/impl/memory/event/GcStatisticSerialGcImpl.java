/*
 * Models a garbage-collection statistic packet of type SERIAL_GC that adds no fields of its own to
 * GcStatisticImpl, only the class-space section. The static read method uses the version-aware
 * constructor for the newer layout. For the older layout it uses the plain constructor and may
 * drop the packet through skipGcStatistic. Any packet that is kept is passed to each handler in
 * array order and then returned.
 */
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

public final class GcStatisticSerialGcImpl extends GcStatisticImpl implements GcStatisticSerialGc {

	public static GcStatisticSerialGcImpl read(final ResourceReader in, final GcEventHandler[] handlers,
			final MappingInformation mapInfo, boolean packetV3) throws IOException {
		final GcStatisticSerialGcImpl response;

		if (packetV3) {
			response = new GcStatisticSerialGcImpl(in, mapInfo, 0);
		} else {
			response = new GcStatisticSerialGcImpl(in, mapInfo);
			// A skipped older-layout statistic yields null, and the handlers are never called for
			// it.
			if (GcStatisticImpl.skipGcStatistic(response)) {
				return null;
			}
		}

		for (final GcEventHandler hdl : handlers) {
			hdl.handle(response);
		}

		return response;
	}

	public GcStatisticSerialGcImpl(final ResourceReader in, final MappingInformation mapInfo) throws IOException {
		super(in, mapInfo, GcType.SERIAL_GC);
		readClassSpace(in, mapInfo);
	}
	public GcStatisticSerialGcImpl(final ResourceReader in, final MappingInformation mapInfo, int packet_version) throws IOException {
		super(in, mapInfo, GcType.SERIAL_GC, packet_version);
		readClassSpace(in, mapInfo, packet_version);
	}

	public void print(ProfilingPrintStream out) {
		// Serial statistics have no extra values, so only the shared output and the events are
		// printed.
		super.print(out);

		printEvents(out);

	}

	public void write(PacketResourceWriter out) throws IOException {
		// Packet id 696 is followed directly by the superclass fields and the class space, with no
		// type-specific values in between.
		out.initializePacket((short) 696);
		super.write(out);
		writeClassSpace(out);
		out.finalizePacket();

	}

	public ProfilingPacketType getType() {
		return ProfilingPacketType.GC_STATISTIC_SERIAL_GC_EVENT;
	}
	
	public String getPacketName() {
		return "Serial GC event";
	}
}
