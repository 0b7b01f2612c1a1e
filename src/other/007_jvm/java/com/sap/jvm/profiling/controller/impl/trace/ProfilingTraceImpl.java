package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A base class for profiling traces.
 */
public abstract class ProfilingTraceImpl implements ProfilingTrace {

	/**
	 * Reads an instance of this class from a resource.
	 *
	 * @param reader The resource to read from.
	 * @return The instance.
	 *
	 * @throws IOException An I/O error occurred.
	 */
	public static ProfilingTraceImpl read (final ResourceReader reader) throws IOException {

		// The type index that write emits first selects the subclass reader, which then reads the
		// remaining fields.
		final short typeIndex = reader.readInt16();
		final ProfilingTraceType type = ProfilingTraceType.get(typeIndex);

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

		case GC_STATISTIC_TRACE:
			return GcTraceImpl.read(reader);

		case CLASS_STATISTICS_TRACE:
			return DumpClassStatisticTraceImpl.read(reader);
		
		// Types not listed here make this method return null when assertions are disabled.
		default:

			assert false;
		}

		return null;
	}

	protected final String name;
	protected ProfilingTraceState state;
	protected Bookmark startBookmark;
	protected Bookmark endBookmark;
	protected long startTimestamp;
	protected long endTimestamp;

	protected ProfilingSession session;

	/**
	 * Creates a new instance.
	 *
	 * @param name The name.
	 * @param session The session for which this trace is defined.
	 */
	public ProfilingTraceImpl (final String name, ProfilingSession session) {

		// The name must be non-null, and every new trace starts DISABLED.
		assert (name != null);

		this.name = name;
		this.state = ProfilingTraceState.DISABLED;
		this.session = session;
	}

	public String getName() {

		return name;
	}

	public ProfilingTraceState getState () {

		return state;
	}

	public void setTraceState (final ProfilingTraceState newState) {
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

	public void setStartBookmark(final Bookmark start){
		this.startBookmark = start;
	}

	public void setEndBookmark (final Bookmark end) {
		this.endBookmark = end;
	}

	public void setStartTimeStamp (final long timestamp) {
		this.startTimestamp = timestamp;
	}

	public void setEndTimeStamp (final long timestamp) {
		this.endTimestamp = timestamp;
	}

	public void write (final ResourceWriter writer) throws IOException {

		// This field sequence is the prefix every subclass read expects after the type index.
		// Subclasses append their own fields after calling this.
		writer.writeInt16((short) getType().getIndex());
		// startBookmark is dereferenced, so it must be set before writing. The end bookmark is
		// optional and is preceded by a presence flag.
		startBookmark.write(writer);
		boolean endBookmarkAvail = endBookmark != null;
		writer.writeBoolean(endBookmarkAvail);
		if (endBookmarkAvail) {
			endBookmark.write(writer);
		}
		writer.writeInt64(startTimestamp); //start
		if(endTimestamp == 0){
			//the trace is still running
			//take the timestamp of the last cmd, as the trace cannot be running any longer as this
			writer.writeInt64(session.getLastlyReadTimestamp()); //end
		}
		else{
			//there is a valid endTimeStamp
			writer.writeInt64(endTimestamp); //end
		}

		// Only ENABLED is stored as true, so any other state reads back as DISABLED.
		final boolean enabled = (state == ProfilingTraceState.ENABLED);
		writer.writeBoolean(enabled);

		writer.writeString(name);
	}

}
