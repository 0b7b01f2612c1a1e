/*
 * Provides the base of every persisted trace: name, state, bookmarks, timestamps and the owning
 * session, plus the shared record header. The static read reads an int16 type index and hands the
 * rest of the stream to the matching subclass's read. That subclass read must then consume the
 * header fields that write emits after the index. Subclasses call super.write first and then
 * append their own fields, optionally after a version tag produced by writeVersion and detected by
 * readVersion.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public abstract class ProfilingTraceImpl implements ProfilingTrace {
	
	/**
	 * An int16 marker written just before a version number; readVersion peeks for it to decide
	 * whether a version follows.
	 */
	private final static short TAG = -1;

	/**
	 * Dispatches on the type index. The default branch yields null when assertions are off, and
	 * ProfilingTraceSetImpl.read skips null results.
	 */
	public static ProfilingTraceImpl read(ResourceReader reader) throws IOException {
		short typeIndex = reader.readInt16();
		ProfilingTraceType type = ProfilingTraceType.get(typeIndex);
		switch (type) {
		case ALLOCATION_TRACE:
			return AllocationTraceImpl.read(reader);
		case PERFORMANCE_HOTSPOT_TRACE:
			return PerformanceHotspotTraceImpl.read(reader);
		case METHOD_PARAMETER_TRACE:
			return MethodParameterTraceImpl.read(reader);
		case IO_TRACE:
			return IOTraceImpl.read(reader);
		case SYNCHRONIZATION_TRACE:
			return SynchronizationTraceImpl.read(reader);
		case NETWORK_TRACE:
			return NetworkTraceImpl.read(reader);
		case HPROF_DUMP:
			return HprofDumpTraceImpl.read(reader);
		case GC_TRACE:
			return GcTraceImpl.read(reader);
		case CLASS_STATISTIC_TRACE:
			return DumpClassStatisticTraceImpl.read(reader);
		case THREAD_DUMP_TRACE:
			return ThreadDumpTraceImpl.read(reader);
		case GC_HISTORY_FILE_DUMP:
			return GcHistoryFileDumpTraceImpl.read(reader);
		default:
			assert false;
			return null;
		}
	}
	
	/**
	 * New traces always start DISABLED; name must not be null.
	 */
	public ProfilingTraceImpl(String name, ProfilingSession session) {
		assert (name != null);
		this.name = name;
		this.state = ProfilingTraceState.DISABLED;
		this.session = session;
	}
	
	public String getName() {
		return name;
	}

	public ProfilingTraceState getState() {
		return state;
	}

	public void setTraceState(ProfilingTraceState newState) {
		this.state = newState;
	}

	public Bookmark getStartBookmark() {
		return startBookmark;
	}

	public Bookmark getEndBookmark() {
		return endBookmark;
	}

	public long getStartTimestamp() {
		return startTimestamp;
	}

	public long getEndTimestamp() {
		return endTimestamp;
	}

	public void setStartBookmark(Bookmark start) {
		this.startBookmark = start;
	}
	
	public void setEndBookmark(Bookmark end) {
		this.endBookmark = end;
	}
	
	public void setStartTimeStamp(long timestamp) {
		this.startTimestamp = timestamp;
	}
	
	public void setEndTimeStamp(long timestamp) {
		this.endTimestamp = timestamp;
	}
	
	/**
	 * startBookmark is written unconditionally, so it must be set before writing. The end bookmark
	 * is preceded by a presence flag.
	 */
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt16((short)getType().getIndex());
		startBookmark.write(writer);
		boolean endBookmarkAvail = (endBookmark != null);
		writer.writeBoolean(endBookmarkAvail);
		if (endBookmarkAvail) {
			endBookmark.write(writer);
		}
		writer.writeInt64(startTimestamp);
		// Treats 0 as "no end yet". For example, a trace with endTimestamp 0 is saved with the
		// session's last read timestamp instead.
		if (endTimestamp == 0) {
			writer.writeInt64(session.getLastlyReadTimestamp());
		} else {
			writer.writeInt64(endTimestamp);
		}
		// State is stored as a single boolean. Any state other than ENABLED is written as false
		// and read back as DISABLED.
		boolean enabled = (state == ProfilingTraceState.ENABLED);
		writer.writeBoolean(enabled);
		writer.writeString(name);
	}
	
	/**
	 * Peeks rather than reads, so when the next int16 is not TAG nothing is consumed and -1 is
	 * returned. -1 is also returned when fewer than 2 bytes remain.
	 */
	protected static int readVersion(ResourceReader reader, int min, int max) throws IOException {
		if (reader.hasNext(2)) {
			short type = reader.peekInt16();
			if (type == TAG) {
				reader.readInt16(); // get type tag;
				return reader.readVersion(min, max);
			}
		}
		return -1;
	}
	
	/**
	 * Counterpart of readVersion: the tag first, then the version.
	 */
	protected static void writeVersion(ResourceWriter writer, int version) throws IOException {
		writer.writeInt16(TAG);
		writer.writeVersion(version);
	}

	protected final String name;
	protected ProfilingTraceState state;
	protected Bookmark startBookmark;
	protected Bookmark endBookmark;
	protected long startTimestamp;
	protected long endTimestamp;
	protected ProfilingSession session;

}
