/*
 * Holds the G1-specific part of one garbage collection statistic, read from a profiling packet and
 * written back in the full layout. The static read picks between two forms. The full form reads
 * the fields in the order write emits them. The compact form takes the concurrent flag from a
 * boolean array and the thread count from the shared GC history, and scales the freed byte count
 * against the maximum old generation size. Each handler sees the finished statistic before it is
 * returned, and for concurrent collections the longest stop-the-world time comes from the
 * non-concurrent phase events.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventConcurrentPhase;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.event.GcStatisticG1Gc;
import com.sap.jvm.profiling.memory.event.GcStatisticTraceLevel;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of GC statistic based on G1 collector. For methods description {@link GcStatisticG1Gc}
 * and {@link GcStatisticImpl}.
 */
public final class GcStatisticG1GcImpl extends GcStatisticImpl implements GcStatisticG1Gc {
	/**
	 * Read from the packet in the full form; in the compact form it is taken from the history's GC
	 * thread count.
	 */
	private final int nrOfScavengeThreads;
	private final boolean isConcurrent;
	private final long bytesFreedConcurrently;

	public GcStatisticG1GcImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
		super(reader, mapInfo, GcType.GARBAGE_FIRST_GC);
		GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
		boolean exact = history.isExact();

		// Only index 0 is used; an empty array throws ArrayIndexOutOfBoundsException.
		boolean[] bools = reader.readBooleanArray();
		isConcurrent = bools[0];
		nrOfScavengeThreads = history.getNumberOfGCThreads();
		// Scaled against the maximum old generation size prepared by the superclass constructor,
		// with the history's exact flag passed along.
		bytesFreedConcurrently = reader.readInt64Percentage(getMaxOldGenSize(), exact);
	}

	/**
	 * The int argument only selects this overload; the three reads must keep the order of the
	 * three writes in write.
	 */
	public GcStatisticG1GcImpl(ResourceReader reader, MappingInformation mapInfo, int dummy) throws IOException {
		super(reader, mapInfo, GcType.GARBAGE_FIRST_GC, dummy);
		nrOfScavengeThreads = reader.readInt32();
		isConcurrent = reader.readBoolean();
		bytesFreedConcurrently = reader.readInt64();

	}

	/**
	 * Reads G1 GC Statistic object from given resource
	 * 
	 * @param reader
	 *          reader object for reading packet content
	 * @param handlers
	 *          listeners of GC events
	 * @param mapInfo
	 *          information about events in the packets
	 * @param collectEvents
	 *          flag of presence of gc event
	 * @return {@link GcStatisticG1GcImpl}
	 * @throws IOException
	 */
	public static GcStatisticG1GcImpl read(ResourceReader reader, GcEventHandler[] handlers,
			MappingInformation mapInfo, boolean collectEvents) throws IOException {

		// collectEvents true reads the full form, false the compact form.
		GcStatisticG1GcImpl result = collectEvents ? new GcStatisticG1GcImpl(reader, mapInfo, 0)
				: new GcStatisticG1GcImpl(reader, mapInfo);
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
		// The G1 lines print only at the FULL trace level, while events print at every level.
		if (GcStatisticTraceLevel.getCurrentLevel() == GcStatisticTraceLevel.FULL) {
			stream.println("Collection was fully concurrent         : " + (isConcurrent ? "yes" : "no"));
			stream.println("Number of parallel GC threads           : " + nrOfScavengeThreads);
			stream.formatln("Bytes concurrently freed                : %*B", bytesFreedConcurrently);
		}
		printEvents(stream);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// 705 is the packet type given to initializePacket; superclass fields are written before
		// the G1 fields.
		writer.initializePacket((short) 705);
		super.write(writer);
		writer.writeInt32(nrOfScavengeThreads);
		writer.writeBoolean(isConcurrent);
		writer.writeInt64(bytesFreedConcurrently);
		writer.finalizePacket();
	}

	public int getNrOfScavengeThreads() {
		return nrOfScavengeThreads;
	}

	public boolean isConcurrent() {
		return isConcurrent;
	}

	public long getBytesFreedConcurrently() {
		return bytesFreedConcurrently;
	}

	public ProfilingPacketType getType() {
		return ProfilingPacketType.GC_STATISTIC_GARBAGE_FIRST_GC_EVENT;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * For a concurrent collection, returns the longest duration of its non-concurrent phases. 
	 */
	@Override
	public long getMaxStopTheWorldDuration() {
		// A collection that was not fully concurrent keeps the superclass result.
		if (!isConcurrent) {
			return super.getMaxStopTheWorldDuration();
		}

		// Concurrent collections return the longest non-concurrent phase duration, or 0 when there
		// is none. Durations 3 and 7 for non-concurrent phases and 50 for a concurrent one give 7.
		long result = 0;
		for (GcEventBase event : getEvents()) {
			if (event instanceof GcEventConcurrentPhase) {
				GcEventConcurrentPhase phase = (GcEventConcurrentPhase) event;
				if (!phase.isConcurrent()) {
					result = Math.max(result, phase.getDuration());
				}
			}
		}
		return result;
	}

	public String getPacketName() {
		return "G1 GC event";
	}
}
