/*
 * Holds the scavenge and compaction thread counts for one ParallelOld garbage collection
 * statistic, decoded from a profiling packet and written back in the full layout. The static read
 * picks between two forms. The full form reads both counts from the packet in the order write
 * emits them. The compact form reads nothing beyond the superclass data and takes both counts from
 * the shared GC history. Each handler is given the finished statistic before it is returned.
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

/**
 * Implementation of GC statistic based on ParallelOld collector. For methods description {@link GcStatisticParallelOldGc}
 * and {@link GcStatisticImpl}.
 */
public final class GcStatisticParallelOldGcImpl extends GcStatisticImpl implements GcStatisticParallelOldGc {
	private final int nrOfScavengeThreads;
	private final int nrOfCompactThreads;

	public GcStatisticParallelOldGcImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
		super(reader, mapInfo, GcType.PARALLEL_OLD_GC);
		GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
		// In the compact form both counts come from the same history value, so they are always
		// equal; only the full form can carry different values.
		nrOfScavengeThreads = history.getNumberOfGCThreads();
		nrOfCompactThreads = history.getNumberOfGCThreads();
	}

	/**
	 * The int argument only selects this overload; the two reads must stay in the same order as
	 * the two writes in write.
	 */
	public GcStatisticParallelOldGcImpl(ResourceReader reader, MappingInformation mapInfo, int dummy) throws IOException {
		super(reader, mapInfo, GcType.PARALLEL_OLD_GC, dummy);
		nrOfScavengeThreads = reader.readInt32();
		nrOfCompactThreads = reader.readInt32();
	}

	/**
	 * Reads ParallelOld GC Statistic object from given resource
	 * 
	 *@param reader
	 *          reader object for reading packet content
	 * @param handlers
	 *          listeners of GC events
	 * @param mapInfo
	 *          information about events in the packets
	 * @param withEvents
	 *          flag of presence of gc event
	 * @return {@link GcStatisticParallelOldGcImpl}
	 * @throws IOException
	 */
	public static GcStatisticParallelOldGcImpl read(ResourceReader reader, GcEventHandler[] handlers,
			MappingInformation mapInfo, boolean withEvents) throws IOException {

		// withEvents true reads the full form, false the compact form.
		GcStatisticParallelOldGcImpl result = withEvents ? new GcStatisticParallelOldGcImpl(reader, mapInfo, 0) 
				: new GcStatisticParallelOldGcImpl(reader, mapInfo); 
		// Handlers run in array order on the finished statistic; a null array throws
		// NullPointerException.
		for (GcEventHandler handler: handlers) {
			handler.handle(result);
		}
		return result;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		super.print(stream);
		// The thread counts print only at the FULL trace level, while events print at every level.
		if (GcStatisticTraceLevel.getCurrentLevel() == GcStatisticTraceLevel.FULL) {
			stream.println("Number of parallel scavenge threads     : " + nrOfScavengeThreads);
			stream.println("Number of parallel compact threads      : " + nrOfCompactThreads);
		}
		printEvents(stream);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// 695 is the packet type given to initializePacket; superclass fields come before the two
		// thread counts.
		writer.initializePacket((short) 695);
		super.write(writer);
		writer.writeInt32(nrOfScavengeThreads);
		writer.writeInt32(nrOfCompactThreads);
		writer.finalizePacket();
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
