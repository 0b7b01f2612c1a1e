/*
 * Base class for all trace kinds. It holds the shared name, state, bookmarks, timestamps and
 * session, writes them as a common header, and dispatches reading to a subclass chosen by a
 * leading type index. Subclasses call super.write first and then append their own fields. Their
 * static read methods parse the header themselves, after this read has consumed the index.
 * readVersion and writeVersion let a subclass mark an optional version block with a -1 tag.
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

public abstract class ProfilingTraceImpl 
	implements ProfilingTrace 
{
	/**
	 * This is the marker written before a version number. readVersion treats the next short as a
	 * version block only when it equals this value.
	 */
	private static final short TAG=-1;
	
	public static ProfilingTraceImpl read(ResourceReader reader) throws IOException {
		
		// The index is consumed here, so each subclass read begins at the start bookmark.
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
				//should never reach this point!
				assert(false);
		}
		
		// This is reached only for a type not handled by the switch, and it returns null.
		return null;
	}

	protected final String name;
	protected ProfilingTraceState state;
	protected Bookmark startBookmark;
	protected Bookmark endBookmark;
	protected long startTimestamp;
	protected long endTimestamp;
	protected ProfilingSession session;
	
	public ProfilingTraceImpl(String name, ProfilingSession session) {
		assert(name != null);

		this.name = name;
		// New traces start disabled; subclass read methods set the stored state afterwards.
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
		startBookmark = start;
	}
	
	public void setEndBookmark(Bookmark end) {
		endBookmark = end;
	}

	public void setStartTimeStamp(long timestamp) {
		startTimestamp = timestamp;
	}
	
	public void setEndTimeStamp(long timestamp) {
		endTimestamp = timestamp;
	}
	
	public void write(ResourceWriter writer) throws IOException {
		
		//The first bytes encode the type
		writer.writeInt16((short)getType().getIndex());
		
		// startBookmark must be set before writing. The end bookmark is optional and is preceded
		// by a boolean saying whether it is present.
		startBookmark.write(writer);
		boolean endBookmarkAvail = endBookmark != null;
		writer.writeBoolean(endBookmarkAvail);
		if (endBookmarkAvail) {
			endBookmark.write(writer);
		}
		
		writer.writeInt64(startTimestamp);
		
		// An end timestamp of 0 counts as unset, so the session's last read timestamp is written
		// in its place. The field itself stays 0.
		if (endTimestamp == 0) {
			writer.writeInt64(session.getLastlyReadTimestamp());
		} else {
			writer.writeInt64(endTimestamp);
		}
		
		boolean enabled = state == ProfilingTraceState.ENABLED;
		writer.writeBoolean(enabled);
		writer.writeString(name);
	}

        /**
         * Reads a version if available
         * (indicated by prefix -1)
         * otherwise -1 is returned.
         *
         * Without a tag the next bytes are only peeked, not consumed.
         */
        protected static int readVersion(ResourceReader reader, int min, int max) throws IOException {
            // With fewer than two bytes left there is no room for a tag, so no version is
            // reported.
            if (!reader.hasNext(2))
                return -1;
            short type = reader.peekInt16();
            // When the next short is not the tag, it was only peeked, so the stream position is
            // unchanged for the caller.
            if (type != TAG)
                return -1;
            //pop tag
            reader.readInt16();
            return reader.readVersion(min, max);
        }

        /**
         * Writes the given version with TAG prefix.
         */
        protected static void writeVersion(ResourceWriter writer, int version) throws IOException {
            //write tag
            writer.writeInt16(TAG);
            writer.writeVersion(version);
        }
}
