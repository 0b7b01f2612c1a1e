/*
 * Holds the CMS-specific part of one garbage collection statistic, decoded from a profiling packet
 * and written back in the full layout. The static read picks one of two decoding paths. The full
 * form reads each field in the order write emits them. The compact form takes the flags from a
 * boolean array, scales freed byte counts against heap sizes and takes the thread count from the
 * GC history shared through the mapping information, updating that history's cumulative perm and
 * non-perm totals as it goes. Each handler sees the finished statistic, and concurrent collections
 * derive their stop-the-world maximum from phase events.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventConcurrentPhase;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.event.GcStatisticConcMarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcStatisticTraceLevel;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of GC statistic based on CMS collector. For methods description {@link GcStatisticConcMarkSweepGc}
 * and {@link GcStatisticImpl}.
 */
public final class GcStatisticConcMarkSweepGcImpl extends GcStatisticImpl implements GcStatisticConcMarkSweepGc {
	/**
	 * In the compact form this is taken from the GC history, not read from the packet.
	 */
	private final int nrOfThreads;
	/**
	 * Chooses how getMaxStopTheWorldDuration computes its result.
	 */
	private final boolean isConcurrent;
	private final boolean isCompactingOld;
	/**
	 * In the compact form this is read relative to the maximum old generation size and also folded
	 * into the cumulative non-perm totals.
	 */
	private final long bytesFreedConcurrentlyInOld;
	private final long bytesFreedConcurrentlyInPerm;
	private final long nrOfNonArrayClassesUnloadedConcurrently;
	private final long nrOfArrayClassesUnloadedConcurrently;

	public GcStatisticConcMarkSweepGcImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
		super(reader, mapInfo, GcType.CONC_MARK_SWEEP_GC);
		// The history is shared through mapInfo; it is read here and updated at the end of this
		// constructor.
		GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
		boolean exact = history.isExact();

		// The compact form packs both flags into one array: index 0 is the concurrent flag and
		// index 1 the compaction flag. An array shorter than two throws
		// ArrayIndexOutOfBoundsException.
		boolean[] bools = reader.readBooleanArray();
		isConcurrent = bools[0];
		isCompactingOld = bools[1];
		nrOfThreads = history.getNumberOfGCThreads();
		// Decoded against the maximum old generation size set up by the superclass constructor,
		// with the history's exact flag passed along; the perm value below uses the history's
		// reserved perm size instead.
		bytesFreedConcurrentlyInOld = reader.readInt64Percentage(getMaxOldGenSize(), exact);
		bytesFreedConcurrentlyInPerm = reader.readInt64Percentage(history.getReservedPermGenSize(), exact);
		nrOfNonArrayClassesUnloadedConcurrently = reader.readCompressedInt64();
		nrOfArrayClassesUnloadedConcurrently = reader.readCompressedInt64();
		// Bytes freed concurrently are added to both the allocated and the freed totals, so
		// allocated minus freed does not change. For example, 100 allocated, 40 freed and 10 freed
		// concurrently become 110 and 50, and the difference stays 60. Each updated total is
		// written back into the history right after it changes.
		addCumulativeBytesAllocatedInPerm(bytesFreedConcurrentlyInPerm);
		history.setCumulativeBytesAllocatedInPerm(getCumulativeBytesAllocatedInPerm());
		addCumulativeBytesFreedInPerm(bytesFreedConcurrentlyInPerm);
		history.setCumulativeBytesFreedInPerm(getCumulativeBytesFreedInPerm());
		addCumulativeBytesAllocatedInNonPerm(bytesFreedConcurrentlyInOld);
		history.setCumulativeBytesAllocatedInNonPerm(getCumulativeBytesAllocatedInNonPerm());
		addCumulativeBytesFreedInNonPerm(bytesFreedConcurrentlyInOld);
		history.setCumulativeBytesFreedInNonPerm(getCumulativeBytesFreedInNonPerm());
	}

	/**
	 * Full-form constructor: the int argument only selects this overload. Fields are read in the
	 * same order write emits them, so the two must change together.
	 */
	public GcStatisticConcMarkSweepGcImpl(ResourceReader reader, MappingInformation mapInfo, int dummy)
						throws IOException {
		super(reader, mapInfo, GcType.CONC_MARK_SWEEP_GC, dummy);
		nrOfThreads = reader.readInt32();
		isConcurrent = reader.readBoolean();
		isCompactingOld = reader.readBoolean();
		bytesFreedConcurrentlyInOld = reader.readInt64();
		bytesFreedConcurrentlyInPerm = reader.readInt64();
		nrOfNonArrayClassesUnloadedConcurrently = reader.readInt64();
		nrOfArrayClassesUnloadedConcurrently = reader.readInt64();
	}

	/**
	 * Reads CMS GC Statistic object from given resource
	 * 
	 * @param reader
	 *          reader object for reading packet content
	 * @param handlers
	 * 					listeners of GC events
	 * @param mapInfo
	 *          information about events in the packets
	 * @param withEvents
	 *          flag of presence of gc event
	 * @return {@link GcStatisticConcMarkSweepGcImpl}
	 * @throws IOException
	 * @see ResourceReader
	 */
	public static GcStatisticConcMarkSweepGcImpl read(ResourceReader reader, GcEventHandler[] handlers,
			MappingInformation mapInfo, boolean withEvents) throws IOException {

		// withEvents true reads the full form, false the compact form.
		GcStatisticConcMarkSweepGcImpl result = withEvents ? new GcStatisticConcMarkSweepGcImpl(reader, mapInfo, 0) 
				: new GcStatisticConcMarkSweepGcImpl(reader, mapInfo); 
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
		// The CMS lines appear only at the FULL trace level, while events are printed at every
		// level.
		if (GcStatisticTraceLevel.getCurrentLevel() == GcStatisticTraceLevel.FULL) {
			stream.println("Collection was fully concurrent         : " + (isConcurrent ? "yes" : "no"));
			stream.println("Collection has compacted old gen        : " + (isCompactingOld ? "yes" : "no"));
			stream.println("Number of parallel GC threads           : " + nrOfThreads);
			stream.formatln("Bytes concurrently freed in old         : %*B", bytesFreedConcurrentlyInOld);
			stream.formatln("Bytes concurrently freed in perm        : %*B", bytesFreedConcurrentlyInPerm);
			stream.println("Non-arr. classes concurrently unloaded  : " + nrOfNonArrayClassesUnloadedConcurrently);
			stream.println("Array classes concurrently unloaded     : " + nrOfArrayClassesUnloadedConcurrently);
		}
		printEvents(stream);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// 697 is the packet type given to initializePacket. Superclass fields come first, then the
		// CMS fields in the order the full-form constructor reads them.
		writer.initializePacket((short) 697);
		super.write(writer);
		writer.writeInt32(nrOfThreads);
		writer.writeBoolean(isConcurrent);
		writer.writeBoolean(isCompactingOld);
		writer.writeInt64(bytesFreedConcurrentlyInOld);
		writer.writeInt64(bytesFreedConcurrentlyInPerm);
		writer.writeInt64(nrOfNonArrayClassesUnloadedConcurrently);
		writer.writeInt64(nrOfArrayClassesUnloadedConcurrently);
		writer.finalizePacket();
	}

	public boolean isConcurrent() {
		return isConcurrent;
	}

	public boolean isCompactingOld() {
		return isCompactingOld;
	}

	public int getNrOfThreads() {
		return nrOfThreads;
	}

	public long getBytesFreedConcurrentlyInOld() {
		return bytesFreedConcurrentlyInOld;
	}

	public long getBytesFreedConcurrentlyInPerm() {
		return bytesFreedConcurrentlyInPerm;
	}

	public long getNrOfNonArrayClassesUnloadedConcurrently() {
		return nrOfNonArrayClassesUnloadedConcurrently;
	}

	public long getNrOfArrayClassesUnloadedConcurrently() {
		return nrOfArrayClassesUnloadedConcurrently;
	}

	public ProfilingPacketType getType() {
		return ProfilingPacketType.GC_STATISTIC_CONC_MARK_SWEEP_GC_EVENT;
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

		// Starting at 0 means a concurrent collection with no non-concurrent phase events reports
		// 0. Durations 5 (non-concurrent), 100 (concurrent) and 8 (non-concurrent) give 8.
		long result = 0;
		for (GcEventBase event : getEvents()) {
			if (event instanceof GcEventConcurrentPhase) {
				GcEventConcurrentPhase phase = (GcEventConcurrentPhase) event;
				// Only non-concurrent phases count; other event types fail the instanceof test and
				// are skipped.
				if (!phase.isConcurrent()) {
					result = Math.max(result, phase.getDuration());
				}
			}
		}
		return result;
	}

	public String getPacketName() {
		return "CMS GC event";
	}
}
