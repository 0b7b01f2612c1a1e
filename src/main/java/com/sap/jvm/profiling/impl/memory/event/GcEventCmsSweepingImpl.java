/*
 * Decodes one CMS sweeping event from a binary profiling record and exposes it through the
 * GcEventCmsSweeping getters and a text dump. The constructor lets the base class read the common
 * header, then reads the timestamp and durations, then the sweep values in a fixed stream order.
 * Sizes are decoded against either the statistic's maximum old gen size or the reserved perm gen
 * size held in the session's GC history. The perm gen values are only present in the stream when
 * ver() is below 1.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventCmsSweeping;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

public final class GcEventCmsSweepingImpl extends GcDurationEventBaseImpl implements GcEventCmsSweeping {
	private final boolean isConcurrent;
	private final long bytesFreedInOld;
	private final long bytesFreedInPerm;
	private final long bytesPromotedToOld;
	private final long bytesAllocatedInOld;
	private final long bytesAllocatedInPerm;
	private final long largestContiguousBlockInOld;
	private final long nrOfNonCoalesableBlocksInOld;
	private final long sizeOfNonCoalesableBlocksInOld;
	private final long nrOfNonCoalesableBlocksInPerm;
	private final long sizeOfNonCoalesableBlocksInPerm;
	
	public GcEventCmsSweepingImpl(ByteArrayBasicResourceReader reader, MappingInformation mapInfo, GcStatisticImpl statistic) throws IOException {
		super(reader, mapInfo, statistic);
		// The reader is sequential, so the timestamp and durations must be consumed before the
		// sweep fields that follow them in the record.
		readTimestamp(reader, mapInfo, statistic);
		readDurationsAndPageFaults(reader, mapInfo, statistic);
		// The history supplies the reserved perm gen size that bounds the perm gen values, and
		// exact is passed to every scaled read below.
		GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
		boolean exact = statistic.isExact();
		
		isConcurrent = reader.readBoolean();
		bytesFreedInOld = reader.readInt64Percentage(statistic.getMaxOldGenSize(), exact);
		// When ver() is 1 or more, nothing is read and the field is 0; a read here would shift
		// every later field in the stream.
		bytesFreedInPerm = this.ver() < 1 ? reader.readInt64Percentage(history.getReservedPermGenSize(), exact) : 0;
		// The bound for promoted bytes is doubled by a left shift when the system info asks for
		// it. For example, a 512 MiB old gen maximum gives a 1024 MiB bound.
		long bytesPromotedToOldMax = mapInfo.getSession().getSystemInfo().use2TimesMaxOldGenSizeAsMaximumForBytesPromotedDuringCmsCycle() ? (statistic.getMaxOldGenSize() << 1) : statistic.getMaxOldGenSize();
		bytesPromotedToOld = reader.readInt64Percentage(bytesPromotedToOldMax, exact);
		bytesAllocatedInOld = reader.readInt64Percentage(statistic.getMaxOldGenSize(), exact);
		bytesAllocatedInPerm = this.ver() < 1 ? reader.readInt64Percentage(history.getReservedPermGenSize(), exact) : 0;
		largestContiguousBlockInOld = reader.readInt64Percentage(statistic.getMaxOldGenSize(), exact);
		// Block counts are plain compressed integers and are not scaled against a heap size.
		nrOfNonCoalesableBlocksInOld = reader.readCompressedInt32();
		sizeOfNonCoalesableBlocksInOld = reader.readInt64Percentage(statistic.getMaxOldGenSize(), exact);
		// This field and the one below are skipped together for ver() 1 or more, keeping the perm
		// gen reads in step with the print test.
		nrOfNonCoalesableBlocksInPerm = this.ver() < 1 ? reader.readCompressedInt32() : 0;
		sizeOfNonCoalesableBlocksInPerm = this.ver() < 1 ? reader.readInt64Percentage(history.getReservedPermGenSize(), exact) : 0;
	}
	
	@Override
	public void print(ProfilingPrintStream stream) {
		super.print(stream);
		stream.formatln("Sweeping was concurrent                 : %s", this.isConcurrent ? "yes" : "no");
		stream.formatln("Freed in old gen by this GC             : %*B", this.bytesFreedInOld);
		// Perm gen lines use the same ver() test as the constructor, so records without perm gen
		// data don't print their zero placeholders.
		if ( this.ver() < 1 ) {
			stream.formatln("Freed in perm gen by this GC            : %*B", this.bytesFreedInPerm);
		}
		stream.formatln("Concurrently promoted to old gen        : %*B", this.bytesPromotedToOld);
		stream.formatln("Concurrently allocated in old gen       : %*B", this.bytesAllocatedInOld);
		if ( this.ver() < 1 ) {
			stream.formatln("Concurrently allocated in perm gen      : %*B", this.bytesAllocatedInPerm);
		}
		stream.formatln("Largest contiguous block in old gen     : %*B", this.largestContiguousBlockInOld);
		stream.formatln("Non-coalescable blocks in old gen       : %d", this.nrOfNonCoalesableBlocksInOld);
		stream.formatln("Non-coalescable bytes in old gen        : %*B", this.sizeOfNonCoalesableBlocksInOld);
		if ( this.ver() < 1 ) {
			stream.formatln("Non-coalescable blocks in perm gen      : %d", this.nrOfNonCoalesableBlocksInPerm);
			stream.formatln("Non-coalescable bytes in perm gen       : %*B", this.sizeOfNonCoalesableBlocksInPerm);
		}
	}

	@Override
	public long getBytesAllocatedInOld() {
		return this.bytesAllocatedInOld;
	}

	@Override
	public long getBytesAllocatedInPerm() {
		return this.bytesAllocatedInPerm;
	}

	@Override
	public long getBytesFreedInOld() {
		return this.bytesFreedInOld;
	}

	@Override
	public long getBytesFreedInPerm() {
		return this.bytesFreedInPerm;
	}

	@Override
	public long getBytesPromotedToOld() {
		return this.bytesPromotedToOld;
	}

	@Override
	public boolean isConcurrent() {
		return this.isConcurrent;
	}

	@Override
	public GcEventType getGcEventType() {
		return GcEventType.CMS_SWEEPING;
	}

	@Override
	public long getLargestContiguousBlockInOld() {
		return this.largestContiguousBlockInOld;
	}

	@Override
	public long getNrOfNonCoalesableBlocksInOld() {
		return this.nrOfNonCoalesableBlocksInOld;
	}

	/**
	 * This getter returns 0 when ver() is 1 or more, as do the other perm gen getters.
	 */
	@Override
	public long getNrOfNonCoalesableBlocksInPerm() {
		return this.nrOfNonCoalesableBlocksInPerm;
	}

	@Override
	public long getSizeOfNonCoalesableBlocksInOld() {
		return this.sizeOfNonCoalesableBlocksInOld;
	}

	@Override
	public long getSizeOfNonCoalesableBlocksInPerm() {
		return this.sizeOfNonCoalesableBlocksInPerm;
	}

}
