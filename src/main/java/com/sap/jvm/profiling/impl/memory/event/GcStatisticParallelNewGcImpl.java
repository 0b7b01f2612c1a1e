/*
 * Models a garbage-collection statistic packet of type PARALLEL_NEW_GC that adds one value, the
 * number of scavenge threads, to the fields handled by GcStatisticImpl. The static read method
 * picks one of two constructors. For the newer layout, the thread count is read from the stream.
 * For the older layout, it is taken from the initial GC history values held in the
 * MappingInformation. In both cases the class-space section is read after the superclass fields
 * and the thread count, and write emits them in that same order.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelNewGc;
import com.sap.jvm.profiling.memory.event.GcStatisticTraceLevel;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class GcStatisticParallelNewGcImpl extends GcStatisticImpl implements GcStatisticParallelNewGc {

	/**
	 * Set once at construction, either from the stream or from the history values, depending on
	 * the packet layout.
	 */
	private final int nrOfScavengeThreads;

	public GcStatisticParallelNewGcImpl(final ResourceReader in, final MappingInformation mapInfo) throws IOException {
		super(in, mapInfo, GcType.PARALLEL_NEW_GC);
		// The older layout carries no thread count, so this relies on mapInfo already holding the
		// initial GC history values when the packet is read.
		final GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
		this.nrOfScavengeThreads = history.getNumberOfGCThreads();
		
		readClassSpace(in, mapInfo);
	}
	
	public GcStatisticParallelNewGcImpl(final ResourceReader in, final MappingInformation mapInfo, int packet_version) throws IOException {
		super(in, mapInfo, GcType.PARALLEL_NEW_GC, packet_version);
		this.nrOfScavengeThreads = in.readInt32();
		
		readClassSpace(in, mapInfo, packet_version);
	}
	public static GcStatisticParallelNewGcImpl read(final ResourceReader in, final GcEventHandler[] handlers,
			final MappingInformation mapInfo, boolean packetV3) throws IOException {
		final GcStatisticParallelNewGcImpl response;

		if (packetV3) {
			// Newer-layout packets pass version 0 through to the superclass and to readClassSpace,
			// and they are never checked with skipGcStatistic.
			response = new GcStatisticParallelNewGcImpl(in, mapInfo, 0);
		} else {
			response = new GcStatisticParallelNewGcImpl(in, mapInfo);
			// Only older-layout statistics can be dropped here; a skipped packet returns null
			// before any handler sees it.
			if (GcStatisticImpl.skipGcStatistic(response)) {
				return null;
			}
		}
		for (final GcEventHandler hdl : handlers) {
			hdl.handle(response);
		}

		return response;
	}
	public void print(ProfilingPrintStream out) {
		super.print(out);
		// The thread count is printed only at the FULL trace level, while the superclass output
		// and the events are printed at every level.
		if (GcStatisticTraceLevel.getCurrentLevel() == GcStatisticTraceLevel.FULL) {
			out.println("Number of parallel new GC threads       : " + nrOfScavengeThreads);
		}
		printEvents(out);

	}
	public void write(PacketResourceWriter out) throws IOException {
		// Packet id 694 is written first, followed by the superclass fields, the thread count and
		// the class space, which is the order the version-aware constructor reads them.
		out.initializePacket((short) 694);
		super.write(out);
		out.writeInt32(nrOfScavengeThreads);
		writeClassSpace(out);
		out.finalizePacket();

	}
	public int getNrOfScavengeThreads() {
		return nrOfScavengeThreads;
	}
	public ProfilingPacketType getType() {
		return ProfilingPacketType.GC_STATISTIC_PARALLEL_NEW_GC_EVENT;
	}
	public String getPacketName() {
		return "ParNew GC event";
	}
}
