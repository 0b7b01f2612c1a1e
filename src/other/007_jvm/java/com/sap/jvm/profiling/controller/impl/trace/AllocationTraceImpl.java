/*
 * Rebuilds and serializes an allocation trace: the common trace header, the allocation count and
 * byte total, then the allocation spec settings. read consumes fields in the same order write
 * emits them, so the two must change together. Settings added later sit in an optional block
 * behind a short marker and a version number. This lets read accept streams that end right after
 * the thread filter as well as streams that carry the extra settings.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.trace.AllocationTrace;
import com.sap.jvm.profiling.controller.trace.AllocationTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class AllocationTraceImpl extends ProfilingTraceImpl implements AllocationTrace {
   
	/**
	 * Marker value that opens the optional extension block; read peeks for it before consuming
	 * anything.
	 */
	private final static short TAG = -1;
	/**
	 * Highest extension version written and accepted; version 1 adds the id flag, and version 2
	 * adds the JRuby flag after it.
	 */
	private static int VERSION = 2;
	private AllocationTraceSpec spec;
	private long nrOfAllocations;
	private long nrOfAllocatedBytes;

    public static AllocationTraceImpl read(ResourceReader reader) throws IOException {
		// common trace data
		Bookmark startBookmark = reader.getSession().readBookmark(reader);
		boolean endBookmarkAvail = reader.readBoolean();
		Bookmark endBookmark = null;
		if (endBookmarkAvail) {
			endBookmark = reader.getSession().readBookmark(reader);
		}
		long startTimestamp = reader.readInt64();
		long endTimestamp = reader.readInt64();
		ProfilingTraceState state = reader.readBoolean() ? ProfilingTraceState.ENABLED : ProfilingTraceState.DISABLED;
		String name = reader.readString();
		// trace type specific data
		long nrOfAllocations = reader.readInt64();
		long nrOfAllocatedBytes = reader.readInt64();
		boolean isAdaptive = reader.readBoolean();
		boolean isIncludingLineNrs = reader.readBoolean();
		String threadFilterString = reader.readString();
		
		String classFilter = "";
		boolean isIncludingIds = false;
		boolean supportsJRuby = false;

		// A stream may end right after the thread filter, so two bytes must remain before peeking
		// for the marker; peekInt16 does not consume, so a non-marker value is left in place.
		if (reader.hasNext(2)) {
			short type = reader.peekInt16();
			if (type ==TAG ) {
				// skip the tag
				reader.readInt16();
				// read version
				int version = reader.readVersion(0, VERSION);
				classFilter = reader.readString();
				if (version > 0) {
					isIncludingIds = reader.readBoolean();
				}
				if (version > 1) {
					supportsJRuby = reader.readBoolean();
				}
			}
		}
        AllocationTraceSpec spec = new AllocationTraceSpec();
        // Adaptive mode is dropped whenever ids are included, so a stream with both flags true
        // yields a non-adaptive spec.
        spec.setIsAdaptive(isAdaptive && !isIncludingIds);
		spec.setIncludeLineNrs(isIncludingLineNrs);
		spec.setSupportsJRuby(supportsJRuby);
		// A ThreadFilter is built only when the string filters; otherwise the spec keeps its own
		// default.
		if (ProfilingTraceSpec.isFiltering(threadFilterString)) {
			spec.setThreadFilter(new ThreadFilter(threadFilterString));
		}
		spec.setClassFilter(classFilter);
		spec.setIncludeIds(isIncludingIds);
		AllocationTraceImpl retValue = new AllocationTraceImpl(name, spec, reader
				.getSession());
		retValue.setStartBookmark(startBookmark);
		retValue.setEndBookmark(endBookmark);
		retValue.setStartTimeStamp(startTimestamp);
		retValue.setEndTimeStamp(endTimestamp);
		retValue.setNrOfAllocations(nrOfAllocations);
		retValue.setNrOfAllocatedBytes(nrOfAllocatedBytes);
		retValue.setTraceState(state);
		return retValue;
	}

	public AllocationTraceImpl(String name, AllocationTraceSpec spec,
			ProfilingSession session) {
		super(name, session);
		this.spec = spec;
	}

	public long getNrOfAllocatedBytes() {
		return nrOfAllocatedBytes;
	}

	public long getNrOfAllocations() {
		return nrOfAllocations;
	}

	public AllocationTraceSpec getSpecification() {
		return spec;
	}

	public ProfilingTraceType getType() {
		return ProfilingTraceType.ALLOCATION_TRACE;
	}

	public void setNrOfAllocations(long nrOfAllocations) {
		this.nrOfAllocations = nrOfAllocations;
	}

	public void setNrOfAllocatedBytes(long nrOfAllocatedBytes) {
		this.nrOfAllocatedBytes = nrOfAllocatedBytes;
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		super.write(writer);
		writer.writeInt64(nrOfAllocations);
		writer.writeInt64(nrOfAllocatedBytes);
		writer.writeBoolean(spec.isAdaptive());
		writer.writeBoolean(spec.isIncludingLineNrs());
		// A missing thread filter is written as "**", which read later hands to isFiltering.
		writer.writeString(spec.getThreadFilter() == null ? "**" : spec.getThreadFilter().asString());

		// The marker and version are always written, so streams produced here always carry the
		// extension block at the current version.
		writer.writeInt16(TAG);
		writer.writeVersion(VERSION);
	
		writer.writeString(spec.getClassFilter());
		writer.writeBoolean(spec.isIncludingIds());
		writer.writeBoolean(spec.supportsJRuby());
	}

	
}
