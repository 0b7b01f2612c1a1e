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

/**
 * Implementation of GC statistic based on ParNew collector. For methods description {@link GcStatisticParallelNewGc}
 * and {@link GcStatisticImpl}.
 */
public final class GcStatisticParallelNewGcImpl extends GcStatisticImpl implements GcStatisticParallelNewGc {
	private final int nrOfScavengeThreads;

	/**
	 * The compact layout has no fields of its own. The thread count comes from the shared GC
	 * history, and nothing is read past the base fields.
	 */
	public GcStatisticParallelNewGcImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
		super(reader, mapInfo, GcType.PARALLEL_NEW_GC);
		GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
		nrOfScavengeThreads = history.getNumberOfGCThreads();
	}

	/**
	 * Plain layout: reads the single int32 that write() appends after the base fields.
	 */
	public GcStatisticParallelNewGcImpl(ResourceReader reader, MappingInformation mapInfo, int dummy) throws IOException {
		super(reader, mapInfo, GcType.PARALLEL_NEW_GC, dummy);
		nrOfScavengeThreads = reader.readInt32();
	}

	/**
	 * Reads ParNew GC Statistic object from given resource
	 * 
	 * @param reader
	 *          reader object for reading packet content
	 * @param handlers
	 *          listeners of GC events
	 * @param mapInfo
	 *          information about events in the packets
	 * @param withEvents
	 *          flag of presence of gc event
	 * @return {@link GcStatisticParallelNewGcImpl}
	 * @throws IOException
	 */
	public static GcStatisticParallelNewGcImpl read(ResourceReader reader, GcEventHandler[] handlers,
			MappingInformation mapInfo, boolean withEvents) throws IOException {

		// With events the plain layout is read, otherwise the compact one. Handlers run in array
		// order after construction; an empty array notifies nobody.
		GcStatisticParallelNewGcImpl result = withEvents ? new GcStatisticParallelNewGcImpl(reader, mapInfo, 0) 
				: new GcStatisticParallelNewGcImpl(reader, mapInfo);
		for (GcEventHandler handler: handlers) {
			handler.handle(result);
		}
		return result;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		super.print(stream);
		// The thread count is printed only at FULL trace level; events are printed at every level.
		if (GcStatisticTraceLevel.getCurrentLevel() == GcStatisticTraceLevel.FULL) {
			stream.println("Number of parallel new GC threads       : " + nrOfScavengeThreads);
		}
		printEvents(stream);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 694);
		super.write(writer);
		// Must stay the only field after the base part, matching the plain-layout constructor.
		writer.writeInt32(nrOfScavengeThreads);
		writer.finalizePacket();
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
