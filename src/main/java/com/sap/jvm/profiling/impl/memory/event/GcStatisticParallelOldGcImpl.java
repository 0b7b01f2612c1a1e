/*
 * Models a garbage-collection statistic packet of type PARALLEL_OLD_GC that adds two thread
 * counts, one for the scavenge phase and one for the compact phase, to the shared statistic fields
 * of GcStatisticImpl. The static read method chooses the constructor by layout. The newer layout
 * reads both counts from the stream. The older layout fills both counts from the single GC-thread
 * value in the mapping's history. Both constructors then read the class space, and write emits the
 * superclass fields, the two counts and the class space in that order.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelOldGc;
import com.sap.jvm.profiling.memory.event.GcStatisticTraceLevel;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class GcStatisticParallelOldGcImpl extends GcStatisticImpl implements GcStatisticParallelOldGc {

	private final int nrOfScavengeThreads;
	private final int nrOfCompactThreads;

	public GcStatisticParallelOldGcImpl(final ResourceReader in, final MappingInformation mapInfo) throws IOException {
		super(in, mapInfo, GcType.PARALLEL_OLD_GC);
		// The older layout has no per-phase counts, so both fields come from the history values
		// that must already be present in mapInfo.
		final GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
		// Same nr of threads for scavenge and compact phase
		this.nrOfScavengeThreads = history.getNumberOfGCThreads();
		this.nrOfCompactThreads = history.getNumberOfGCThreads();
		
		readClassSpace(in, mapInfo);
	}
	public GcStatisticParallelOldGcImpl(final ResourceReader in, final MappingInformation mapInfo, int packet_version) throws IOException {
		super(in, mapInfo, GcType.PARALLEL_OLD_GC, packet_version);
		// The scavenge count is read before the compact count; write keeps this order, so swapping
		// the lines here or there would exchange the two values.
		this.nrOfScavengeThreads = in.readInt32();
		this.nrOfCompactThreads = in.readInt32();
		
		readClassSpace(in, mapInfo, packet_version);
	}

	public static GcStatisticParallelOldGcImpl read(final ResourceReader in, final GcEventHandler[] handlers,
			final MappingInformation mapInfo, boolean packetV3) throws IOException {
		final GcStatisticParallelOldGcImpl response;
		if (packetV3) {
			response = new GcStatisticParallelOldGcImpl(in, mapInfo, 0);
		} else {
			// Unlike the ParNew and Serial readers, no skipGcStatistic check is made here, so
			// older-layout packets always reach the handlers and are never returned as null.
			response = new GcStatisticParallelOldGcImpl(in, mapInfo);

		}
		for (final GcEventHandler hdl : handlers) {
			hdl.handle(response);
		}

		return response;
	}

	public void print(ProfilingPrintStream out) {
		super.print(out);
		// Both counts are printed only at the FULL trace level.
		if (GcStatisticTraceLevel.getCurrentLevel() == GcStatisticTraceLevel.FULL) {
			out.println("Number of parallel scavenge threads     : " + nrOfScavengeThreads);
			out.println("Number of parallel compact threads      : " + nrOfCompactThreads);
		}
		printEvents(out);

	}

	public void write(PacketResourceWriter out) throws IOException {
		// The packet id 695 marks this type; the two int32 counts follow the superclass fields and
		// precede the class space.
		out.initializePacket((short) 695);
		super.write(out);
		out.writeInt32(nrOfScavengeThreads);
		out.writeInt32(nrOfCompactThreads);
		writeClassSpace(out);
		out.finalizePacket();
	}

	public int getNrOfScavengeThreads() {
		return nrOfScavengeThreads;
	}

	public int getNrOfCompactThreads() {
		return nrOfCompactThreads;
	}

	public ProfilingPacketType getType() {
		return ProfilingPacketType.GC_STATISTIC_PARALLEL_OLD_GC_EVENT;
	}
	
	public String getPacketName() {
		return "Parallel Old GC event";
	}	
}
