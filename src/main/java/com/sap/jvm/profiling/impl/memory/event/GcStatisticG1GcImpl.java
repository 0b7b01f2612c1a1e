/*
 * Holds the statistics of one G1 collection, decoded from a resource stream in one of two layouts,
 * printed as a report and written back as a packet. The two-argument constructor reads a compact
 * layout of a boolean array, a percentage of the max old generation size and compressed integers.
 * It also adds the concurrently unloaded classes and freed bytes onto running totals kept in the
 * shared history object. The three-argument constructor reads fixed-width values in the order that
 * write emits them. In both, the region fields fall back to zero when the stream ends early, and
 * the static read picks the constructor and passes the result to each handler.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventConcurrentPhase;
import com.sap.jvm.profiling.memory.event.GcEventG1IncrementalGc;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.event.GcG1CollectionSet;
import com.sap.jvm.profiling.memory.event.GcG1YoungListTargetSelReason;
import com.sap.jvm.profiling.memory.event.GcStatisticG1Gc;
import com.sap.jvm.profiling.memory.event.GcStatisticTraceLevel;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class GcStatisticG1GcImpl
	extends GcStatisticImpl
	implements GcStatisticG1Gc
{
	/**
	 * In the compact layout this comes from the history's GC thread count, not from the stream; in
	 * the fixed-width layout it is read as an int32.
	 */
	private final int nrOfScavengeThreads;
	private final boolean isConcurrent;
	/**
	 * The compact layout stores this as a percentage of the max old generation size, which is
	 * decoded back to bytes on reading.
	 */
	private final long bytesFreedConcurrently;
	private final long nrOfNonArrayClassesUnloadedConcurrently;
	private final long nrOfArrayClassesUnloadedConcurrently;

	/**
	 * Region counts, paired as before and after the collection; print multiplies each by
	 * heapRegionSize to show bytes, and each is 0 when the stream did not carry it.
	 */
	private final long humongousRegionsBeforeGc;
	private final long humongousRegionsAfterGc;
	private final long humongousStartRegionsBeforeGc;
	private final long humongousStartRegionsAfterGc;
	private final long committedRegionsBeforeGc;
	private final long committedRegionsAfterGc;
	private final long freeRegionsBeforeGc;
	private final long freeRegionsAfterGc;
	private final long youngRegionsBeforeGc;
	private final long youngRegionsAfterGc;
	private final long survivorRegionsBeforeGc;
	private final long survivorRegionsAfterGc;
	private final long youngListTargetBeforeGc;
	private final long youngListTargetAfterGc;
	private final long youngListMaximumBeforeGc;
	private final long youngListMaximumAfterGc;
	/**
	 * Holds get(0) whenever the full region block is absent.
	 */
	private final GcG1YoungListTargetSelReason youngListTargetSelReason;


	/**
	 * These two are not final and only the two-argument constructor sets them, from the history;
	 * after the three-argument constructor they stay 0.
	 */
	private long heapRegionSize;
	private long maxHeapRegionNum;


	public GcStatisticG1GcImpl(final ResourceReader reader, final MappingInformation mapInfo)
		throws IOException
		{

		super(
			reader,
			mapInfo,
			GcType.GARBAGE_FIRST_GC);

		final GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
		this.heapRegionSize = history.getHeapRegionSize();
		this.maxHeapRegionNum = history.getMaxHeapRegionNum();
		// Tells readInt64Percentage whether the percentage encoding is exact; it is used only for
		// the freed-bytes field.
		boolean exact = history.isExact();

		// Only the first flag of the array is used here.
		final boolean[] bools = reader.readBooleanArray();
		this.isConcurrent = bools[0];
		this.nrOfScavengeThreads = history.getNumberOfGCThreads();

		// Must come after super, because the decoding base getMaxOldGenSize() is part of the base
		// statistic.
		this.bytesFreedConcurrently =
			reader.readInt64Percentage(this.getMaxOldGenSize(), exact);

		// Both unload counts are in the stream only when ver() > 0; otherwise nothing is consumed
		// and they are 0.
		this.nrOfNonArrayClassesUnloadedConcurrently = this.ver() > 0
			? reader.readCompressedInt64()
			: 0;
		this.nrOfArrayClassesUnloadedConcurrently = this.ver() > 0
			? reader.readCompressedInt64()
			: 0;

		// For a non-key GC, each concurrent amount is added to the cumulative total and written
		// back to the history, so the next statistic continues from the new value. Freed bytes go
		// into both the allocated and the freed totals. For example, totals of 100 MB allocated
		// and 60 MB freed plus 10 MB freed concurrently become 110 MB and 70 MB.
		if (!history.isKeyGC()) {
			this.addCumulativeNrOfUnloadedNonArrayClasses(nrOfNonArrayClassesUnloadedConcurrently);
			history.setCumulativeNrOfUnloadedNonArrayClasses(this.getCumulativeNrOfUnloadedNonArrayClasses());
			this.addCumulativeNrOfUnloadedArrayClasses(nrOfArrayClassesUnloadedConcurrently);
			history.setCumulativeNrOfUnloadedArrayClasses(this.getCumulativeNrOfUnloadedArrayClasses());

			this.addCumulativeBytesAllocatedInNonPerm(bytesFreedConcurrently);
			history.setCumulativeBytesAllocatedInNonPerm(this.getCumulativeBytesAllocatedInNonPerm());
			this.addCumulativeBytesFreedInNonPerm(bytesFreedConcurrently);
			history.setCumulativeBytesFreedInNonPerm(this.getCumulativeBytesFreedInNonPerm());
		}

		// A concurrent collection records the end time of its last event in the shared mapping
		// information.
		if (this.isConcurrent) {
			mapInfo.setLastConcurrentGcEnd(this.getLastEventEndTimeStamp());
		}

		// Class space data sits between the fixed fields and the region block, so this read has to
		// come before the hasNext checks.
		this.readClassSpace(reader, mapInfo);

		// Three stream shapes are accepted: no region data, where everything is 0; only the
		// humongous pair, where the rest is 0; or the full block of sixteen counts plus the reason
		// byte.
		if (reader.hasNext()) {
			this.humongousRegionsBeforeGc = reader.readCompressedInt64();
			this.humongousRegionsAfterGc = reader.readCompressedInt64();
			if (reader.hasNext()) {
				this.humongousStartRegionsBeforeGc = reader.readCompressedInt64();
				this.humongousStartRegionsAfterGc = reader.readCompressedInt64();
				this.youngRegionsBeforeGc = reader.readCompressedInt64();
				this.youngRegionsAfterGc = reader.readCompressedInt64();
				this.survivorRegionsBeforeGc = reader.readCompressedInt64();
				this.survivorRegionsAfterGc = reader.readCompressedInt64();
				this.youngListTargetBeforeGc = reader.readCompressedInt64();
				this.youngListTargetAfterGc = reader.readCompressedInt64();
				this.youngListMaximumBeforeGc = reader.readCompressedInt64();
				this.youngListMaximumAfterGc = reader.readCompressedInt64();
				this.committedRegionsBeforeGc = reader.readCompressedInt64();
				this.committedRegionsAfterGc = reader.readCompressedInt64();
				this.freeRegionsBeforeGc = reader.readCompressedInt64();
				this.freeRegionsAfterGc = reader.readCompressedInt64();
				
				// The selection reason is an 8-bit code that get maps to the enum.
				int tmp = reader.readInt8();
				this.youngListTargetSelReason = GcG1YoungListTargetSelReason.get(tmp);
			} else {
				this.humongousStartRegionsBeforeGc = 0;
				this.humongousStartRegionsAfterGc = 0;
				this.committedRegionsBeforeGc = 0;
				this.committedRegionsAfterGc = 0;
				this.freeRegionsBeforeGc = 0;
				this.freeRegionsAfterGc = 0;
				this.youngRegionsBeforeGc = 0;
				this.youngRegionsAfterGc = 0;
				this.survivorRegionsBeforeGc = 0;
				this.survivorRegionsAfterGc = 0;
				this.youngListTargetBeforeGc = 0;
				this.youngListTargetAfterGc = 0;
				this.youngListMaximumBeforeGc = 0;
				this.youngListMaximumAfterGc = 0;
				this.youngListTargetSelReason = GcG1YoungListTargetSelReason.get(0);
			}
		} else {
			this.humongousRegionsBeforeGc = 0;
			this.humongousRegionsAfterGc = 0;
			this.humongousStartRegionsBeforeGc = 0;
			this.humongousStartRegionsAfterGc = 0;
			this.committedRegionsBeforeGc = 0;
			this.committedRegionsAfterGc = 0;
			this.freeRegionsBeforeGc = 0;
			this.freeRegionsAfterGc = 0;
			this.youngRegionsBeforeGc = 0;
			this.youngRegionsAfterGc = 0;
			this.survivorRegionsBeforeGc = 0;
			this.survivorRegionsAfterGc = 0;
			this.youngListTargetBeforeGc = 0;
			this.youngListTargetAfterGc = 0;
			this.youngListMaximumBeforeGc = 0;
			this.youngListMaximumAfterGc = 0;
			this.youngListTargetSelReason = GcG1YoungListTargetSelReason.get(0);
		}
		}


	/**
	 * The dummy value goes to super and to readClassSpace to select the fixed-width overloads.
	 * Unlike the compact constructor, this one leaves the cumulative history totals untouched and
	 * reads the thread count from the stream.
	 */
	public GcStatisticG1GcImpl(
		final ResourceReader reader,
		final MappingInformation mapInfo,
		int dummy)
		throws IOException
		{

		super(
			reader,
			mapInfo,
			GcType.GARBAGE_FIRST_GC,
			dummy);

		this.nrOfScavengeThreads = reader.readInt32();
		this.isConcurrent = reader.readBoolean();
		this.bytesFreedConcurrently = reader.readInt64();
		this.nrOfNonArrayClassesUnloadedConcurrently = this.ver() > 0
			? reader.readInt64()
			: 0;
		this.nrOfArrayClassesUnloadedConcurrently = this.ver() > 0
			? reader.readInt64()
			: 0;

		// Same recording of the concurrent end time as in the compact constructor.
		if (this.isConcurrent) {
			mapInfo.setLastConcurrentGcEnd(this.getLastEventEndTimeStamp());
		}
		this.readClassSpace(reader, mapInfo, dummy);

		// Same three-tier fallback as the compact constructor, but every count is a plain int64.
		if (reader.hasNext()) {
			this.humongousRegionsBeforeGc = reader.readInt64();
			this.humongousRegionsAfterGc = reader.readInt64();
			if (reader.hasNext()) {
				this.humongousStartRegionsBeforeGc = reader.readInt64();
				this.humongousStartRegionsAfterGc = reader.readInt64();
				this.youngRegionsBeforeGc = reader.readInt64();
				this.youngRegionsAfterGc = reader.readInt64();
				this.survivorRegionsBeforeGc = reader.readInt64();
				this.survivorRegionsAfterGc = reader.readInt64();
				this.youngListTargetBeforeGc = reader.readInt64();
				this.youngListTargetAfterGc = reader.readInt64();
				this.youngListMaximumBeforeGc = reader.readInt64();
				this.youngListMaximumAfterGc = reader.readInt64();
				this.committedRegionsBeforeGc = reader.readInt64();
				this.committedRegionsAfterGc = reader.readInt64();
				this.freeRegionsBeforeGc = reader.readInt64();
				this.freeRegionsAfterGc = reader.readInt64();
				this.youngListTargetSelReason = GcG1YoungListTargetSelReason.get(reader.readInt8());
			} else {
				this.humongousStartRegionsBeforeGc = 0;
				this.humongousStartRegionsAfterGc = 0;
				this.committedRegionsBeforeGc = 0;
				this.committedRegionsAfterGc = 0;
				this.freeRegionsBeforeGc = 0;
				this.freeRegionsAfterGc = 0;
				this.youngRegionsBeforeGc = 0;
				this.youngRegionsAfterGc = 0;
				this.survivorRegionsBeforeGc = 0;
				this.survivorRegionsAfterGc = 0;
				this.youngListTargetBeforeGc = 0;
				this.youngListTargetAfterGc = 0;
				this.youngListMaximumBeforeGc = 0;
				this.youngListMaximumAfterGc = 0;
				this.youngListTargetSelReason = GcG1YoungListTargetSelReason.get(0);
			}
		} else {
			this.humongousRegionsBeforeGc = 0;
			this.humongousRegionsAfterGc = 0;
			this.humongousStartRegionsBeforeGc = 0;
			this.humongousStartRegionsAfterGc = 0;
			this.committedRegionsBeforeGc = 0;
			this.committedRegionsAfterGc = 0;
			this.freeRegionsBeforeGc = 0;
			this.freeRegionsAfterGc = 0;
			this.youngRegionsBeforeGc = 0;
			this.youngRegionsAfterGc = 0;
			this.survivorRegionsBeforeGc = 0;
			this.survivorRegionsAfterGc = 0;
			this.youngListTargetBeforeGc = 0;
			this.youngListTargetAfterGc = 0;
			this.youngListMaximumBeforeGc = 0;
			this.youngListMaximumAfterGc = 0;
			this.youngListTargetSelReason = GcG1YoungListTargetSelReason.get(0);
		}
		}


	/**
	 * With events, the fixed-width constructor is used and nothing is skipped. Without them, the
	 * compact constructor is used, and null is returned before any handler runs when
	 * skipGcStatistic rejects the result. Handlers are called in array order.
	 */
	public static GcStatisticG1GcImpl read(
		final ResourceReader reader,
		final GcEventHandler[] handlers,
		final MappingInformation mapInfo,
		boolean withEvents)
		throws IOException
		{

		final GcStatisticG1GcImpl result;
		if (withEvents) {
			result = new GcStatisticG1GcImpl(reader, mapInfo, 0);
		} else {
			result = new GcStatisticG1GcImpl(reader, mapInfo);
			if (GcStatisticImpl.skipGcStatistic(result)) {
				return null;
			}
		}

		for (final GcEventHandler handler: handlers) {
			handler.handle(result);
		}

		return result;
		}


	@Override
	public void print(final ProfilingPrintStream stream)
		{
		super.print(stream);

		// The G1 lines appear only at FULL trace level; the events are printed afterwards at every
		// level.
		if (GcStatisticTraceLevel.getCurrentLevel() == GcStatisticTraceLevel.FULL) {
			stream.println(
				"Collection was fully concurrent         : "
					+ (this.isConcurrent ? "yes" : "no"));
			stream.println(
				"Number of parallel GC threads           : "
					+ this.nrOfScavengeThreads);
			stream.formatln(
				"Bytes concurrently freed                : %*B",
				this.bytesFreedConcurrently);
			// Mirrors the reading rule, so unload counts are shown only when the record carries
			// them.
			if (this.ver() > 0) {
				stream.println(
					"Non-arr. classes concurrently unloaded  : "
						+ this.nrOfNonArrayClassesUnloadedConcurrently);
				stream.println(
					"Array classes concurrently unloaded     : "
						+ this.nrOfArrayClassesUnloadedConcurrently);
			}
			
			// The count is concatenated into the format string and the byte value fills the %*B
			// slot. For example, 40 committed regions of 1 MB each print as 40 with a 40 MB total.
			stream.formatln(
				"Number of committed regions before GC   : "
					+ this.committedRegionsBeforeGc
					+ " (%*B total) of a maximum "
					+ this.maxHeapRegionNum
					+ " (%*B total)",
				this.committedRegionsBeforeGc * this.heapRegionSize,
				this.maxHeapRegionNum * this.heapRegionSize);
			stream.formatln(
				"Number of committed regions after GC    : "
					+ this.committedRegionsAfterGc
					+ " (%*B total) of a maximum "
					+ this.maxHeapRegionNum
					+ " (%*B total)",
				this.committedRegionsAfterGc * this.heapRegionSize,
				this.maxHeapRegionNum * this.heapRegionSize);
			stream.formatln(
				"Number of free regions before GC        : "
					+ this.freeRegionsBeforeGc
					+ " (%*B total)",
				this.freeRegionsBeforeGc * this.heapRegionSize);
			stream.formatln(
				"Number of free regions after GC         : "
					+ this.freeRegionsAfterGc
					+ " (%*B total)",
				this.freeRegionsAfterGc * this.heapRegionSize);
			stream.formatln(
				"Number of humongous regions before GC   : "
					+ this.humongousRegionsBeforeGc
					+ " (%*B total)",
				this.humongousRegionsBeforeGc * this.heapRegionSize);
			stream.formatln(
				"Number of humongous regions after GC    : "
					+ this.humongousRegionsAfterGc
					+ " (%*B total)",
				this.humongousRegionsAfterGc * this.heapRegionSize);
			stream.formatln(
				"Number of hum. start regions before GC  : "
					+ this.humongousStartRegionsBeforeGc
					+ " (%*B total)",
				this.humongousStartRegionsBeforeGc * this.heapRegionSize);
			stream.formatln(
				"Number of hum. start regions after GC   : "
					+ this.humongousStartRegionsAfterGc
					+ " (%*B total)",
				this.humongousStartRegionsAfterGc * this.heapRegionSize);
			stream.formatln(
				"Number of young regions before GC       : "
					+ this.youngRegionsBeforeGc
					+ " (%*B total)",
				this.youngRegionsBeforeGc * this.heapRegionSize);
			stream.formatln(
				"Number of young regions after GC        : "
					+ this.youngRegionsAfterGc
					+ " (%*B total)",
				this.youngRegionsAfterGc * this.heapRegionSize);
			stream.formatln(
				"Number of survivor regions before GC    : "
					+ this.survivorRegionsBeforeGc
					+ " (%*B total)",
				this.survivorRegionsBeforeGc * this.heapRegionSize);
			stream.formatln(
				"Number of survivor regions after GC     : "
					+ this.survivorRegionsAfterGc
					+ " (%*B total)",
				this.survivorRegionsAfterGc * this.heapRegionSize);
			stream.formatln(
				"Target young regions before GC          : "
					+ this.youngListTargetBeforeGc
					+ " (%*B total)",
				this.youngListTargetBeforeGc * this.heapRegionSize);
			stream.formatln(
				"Target young regions after GC           : "
					+ this.youngListTargetAfterGc
					+ " (%*B total)",
				this.youngListTargetAfterGc * this.heapRegionSize);
			// The reason is printed by its short description.
			stream.println(
				"Target young regions selection reason   : " + this.youngListTargetSelReason.getShortDescription());
			stream.formatln(
				"Max young regions before GC             : "
					+ this.youngListMaximumBeforeGc
					+ " (%*B total)",
				this.youngListMaximumBeforeGc * this.heapRegionSize);
			stream.formatln(
				"Max young regions after GC              : "
					+ this.youngListMaximumAfterGc
					+ " (%*B total)",
				this.youngListMaximumAfterGc * this.heapRegionSize);
		}
		// Event details always come last, after the base and G1 lines.
		this.printEvents(stream);
		}


	@Override
	public void write(final PacketResourceWriter writer)
		throws IOException
		{
		// Packet 705 starts with the base fields, then the G1 fields in the order the
		// three-argument constructor reads them. The region block is written unconditionally, so
		// reading this packet back always takes the full branch.
		writer.initializePacket((short) 705);
		super.write(writer);

		writer.writeInt32(this.nrOfScavengeThreads);
		writer.writeBoolean(this.isConcurrent);
		writer.writeInt64(this.bytesFreedConcurrently);
		// Written only under the same ver() > 0 rule that gates reading, which keeps writer and
		// reader aligned.
		if (this.ver() > 0) {
			writer.writeInt64(this.nrOfNonArrayClassesUnloadedConcurrently);
			writer.writeInt64(this.nrOfArrayClassesUnloadedConcurrently);
		}
		this.writeClassSpace(writer);

		writer.writeInt64(this.humongousRegionsBeforeGc);
		writer.writeInt64(this.humongousRegionsAfterGc);
		writer.writeInt64(this.humongousStartRegionsBeforeGc);
		writer.writeInt64(this.humongousStartRegionsAfterGc);
		writer.writeInt64(this.youngRegionsBeforeGc);
		writer.writeInt64(this.youngRegionsAfterGc);
		writer.writeInt64(this.survivorRegionsBeforeGc);
		writer.writeInt64(this.survivorRegionsAfterGc);
		writer.writeInt64(this.youngListTargetBeforeGc);
		writer.writeInt64(this.youngListTargetAfterGc);
		writer.writeInt64(this.youngListMaximumBeforeGc);
		writer.writeInt64(this.youngListMaximumAfterGc);
		writer.writeInt64(this.committedRegionsBeforeGc);
		writer.writeInt64(this.committedRegionsAfterGc);
		writer.writeInt64(this.freeRegionsBeforeGc);
		writer.writeInt64(this.freeRegionsAfterGc);
		// Converts the enum back to its 8-bit code.
		writer.writeInt8(GcG1YoungListTargetSelReason.get(this.youngListTargetSelReason));
		
		writer.finalizePacket();
		}


	@Override
	public int getNrOfScavengeThreads()
		{
		return this.nrOfScavengeThreads;
		}


	@Override
	public boolean isConcurrent()
		{
		return this.isConcurrent;
		}


	@Override
	public long getBytesFreedConcurrently()
		{
		return this.bytesFreedConcurrently;
		}


	@Override
	public long getNrOfNonArrayClassesUnloadedConcurrently()
		{
		return this.nrOfNonArrayClassesUnloadedConcurrently;
		}


	@Override
	public long getNrOfArrayClassesUnloadedConcurrently()
		{
		return this.nrOfArrayClassesUnloadedConcurrently;
		}


	@Override
	public long getCommittedRegionsBeforeGc()
		{
		return this.committedRegionsBeforeGc;
		}


	@Override
	public long getCommittedRegionsAfterGc()
		{
		return this.committedRegionsAfterGc;
		}


	@Override
	public long getFreeRegionsBeforeGc()
		{
		return this.freeRegionsBeforeGc;
		}


	@Override
	public long getFreeRegionsAfterGc()
		{
		return this.freeRegionsAfterGc;
		}


	@Override
	public long getHumongousRegionsBeforeGc()
		{
		return this.humongousRegionsBeforeGc;
		}


	@Override
	public long getHumongousRegionsAfterGc()
		{
		return this.humongousRegionsAfterGc;
		}


	@Override
	public long getHumongousStartRegionsBeforeGc()
		{
		return this.humongousStartRegionsBeforeGc;
		}


	@Override
	public long getHumongousStartRegionsAfterGc()
		{
		return this.humongousStartRegionsAfterGc;
		}


	@Override
	public long getYoungRegionsBeforeGc()
		{
		return this.youngRegionsBeforeGc;
		}


	@Override
	public long getYoungRegionsAfterGc()
		{
		return this.youngRegionsAfterGc;
		}


	@Override
	public long getSurvivorRegionsBeforeGc()
		{
		return this.survivorRegionsBeforeGc;
		}


	@Override
	public long getSurvivorRegionsAfterGc()
		{
		return this.survivorRegionsAfterGc;
		}


	@Override
	public long getYoungListTargetRegionsBeforeGc()
		{
		return this.youngListTargetBeforeGc;
		}


	@Override
	public long getYoungListTargetRegionsAfterGc()
		{
		return this.youngListTargetAfterGc;
		}


	@Override
	public long getYoungListMaximumRegionsBeforeGc()
		{
		return this.youngListMaximumBeforeGc;
		}


	@Override
	public long getYoungListMaximumRegionsAfterGc()
		{
		return this.youngListMaximumAfterGc;
		}


	@Override
	public GcG1YoungListTargetSelReason getYoungListTargetSelReason()
		{
		return this.youngListTargetSelReason;
		}


	@Override
	public ProfilingPacketType getType()
		{
		return ProfilingPacketType.GC_STATISTIC_GARBAGE_FIRST_GC_EVENT;
		}


	/**
	 * A non-concurrent collection uses the base result. A concurrent one takes the longest
	 * duration among its concurrent-phase events that are not themselves concurrent, or 0 if there
	 * are none. For example, phases of 5 ms paused, 12 ms concurrent and 3 ms paused give 5.
	 */
	@Override
	public long getMaxStopTheWorldDuration()
		{
		if (!this.isConcurrent) {
			return super.getMaxStopTheWorldDuration();
		}

		long result = 0L;
		for (final GcEventBase event: this.getEvents()) {
			if (event instanceof GcEventConcurrentPhase) {
				final GcEventConcurrentPhase phase = (GcEventConcurrentPhase) event;
				if (!phase.isConcurrent()) {
					result = Math.max(result, phase.getDuration());
				}
			}
		}
		return result;
		}


	@Override
	public String getPacketName()
		{
		return "G1 GC event";
		}


	/**
	 * A full GC gives ALL_FULL_GC and a concurrent collection gives ALL_CONC_MARK. Otherwise the
	 * first incremental or skipped event decides: YOUNG if the incremental GC has only young
	 * regions, MIXED if it does not, and NONE if the event is a skip.
	 */
	@Override
	public GcG1CollectionSet getCollectionSet()
		{
		GcG1CollectionSet res = GcG1CollectionSet.UNKNOWN;
		
		if (this.isFullGc()) {
			res = GcG1CollectionSet.ALL_FULL_GC;
		} else if (!this.isConcurrent()) {
			
			GcEventBase[] events = this.getEvents();
			
			for (int i = 0; i < events.length; i++) {
				if (events[i] instanceof GcEventG1IncrementalGc) {
					res = ((GcEventG1IncrementalGc)events[i]).hasOnlyYoungRegions() ? GcG1CollectionSet.YOUNG : GcG1CollectionSet.MIXED;
					break;
				} else if (events[i] instanceof GcEventSkippedGcImpl) {
					res = GcG1CollectionSet.NONE;
					break;
				}
			}
		} else {
			res = GcG1CollectionSet.ALL_CONC_MARK;
		}

		// If no deciding event exists, res is still UNKNOWN; with assertions enabled this fails,
		// and without them UNKNOWN is returned.
		assert res != GcG1CollectionSet.UNKNOWN;
		
		return res;
		}
}
