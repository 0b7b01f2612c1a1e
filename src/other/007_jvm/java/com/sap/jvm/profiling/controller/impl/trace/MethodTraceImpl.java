/*
 * Represents a method trace: the common trace fields plus an invocation count and a spec that
 * holds only an optional thread filter. The static read rebuilds an instance in the same field
 * order that write emits them, after ProfilingTraceImpl.read has consumed the type index. The
 * thread filter is stored as a string, and "**" is written when none is set.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.trace.MethodTrace;
import com.sap.jvm.profiling.controller.trace.MethodTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class MethodTraceImpl extends ProfilingTraceImpl implements MethodTrace {

	/**
	 * Reads an instance of this class from a resource.
	 *
	 * @param reader The resource to read from.
	 * @return The instance.
	 *
	 * @throws IOException An I/O error occurred.
	 */
	public static MethodTraceImpl read (final ResourceReader reader) throws IOException {

		final Bookmark startBookmark = reader.getSession().readBookmark(reader);

		boolean endBookmarkAvail = reader.readBoolean();
		Bookmark endBookmark = null;
		if (endBookmarkAvail) {
			endBookmark = reader.getSession().readBookmark(reader);
		}

		final long startTimestamp = reader.readInt64();
		final long endTimestamp = reader.readInt64();

		final ProfilingTraceState state = (reader.readBoolean() ? ProfilingTraceState.ENABLED : ProfilingTraceState.DISABLED);

		final String name = reader.readString();

		// The count follows the base fields, just as write emits it, and reordering either side
		// would misalign every later value.
		final long nrOfInvocations = reader.readInt64();

		final String threadFilterString = reader.readString();
		final MethodTraceSpec spec = new MethodTraceSpec ();

		// A string becomes a ThreadFilter only when ProfilingTraceSpec.isFiltering accepts it;
		// otherwise the new spec keeps its initial filter.
		if (ProfilingTraceSpec.isFiltering(threadFilterString)) {
			spec.setThreadFilter(new ThreadFilter (threadFilterString));
		}

		// The constructor leaves the state DISABLED, and the setters then apply the stored
		// bookmarks, timestamps, count and state.
		final MethodTraceImpl retValue = new MethodTraceImpl (name, spec, reader.getSession());
		retValue.setStartBookmark(startBookmark);
		retValue.setEndBookmark(endBookmark);
		retValue.setStartTimeStamp(startTimestamp);
		retValue.setEndTimeStamp(endTimestamp);
		retValue.setNrOfInvocations(nrOfInvocations);
		retValue.setTraceState(state);

		return retValue;
	}

	/**
	 * The spec is kept by reference, and write reads its thread filter each time it runs.
	 */
	private MethodTraceSpec spec;
	private long nrOfInvocations;

	/**
	 * Creates a new instance.
	 *
	 * @param name The name.
	 * @param spec The method trace spec.
	 * @param session The session for which this trace is defined.
	 */
	public MethodTraceImpl (final String name, final MethodTraceSpec spec, final ProfilingSession session) {
		super(name, session);
		this.spec = spec;
	}


	public long getNrOfInvocations () {

		return nrOfInvocations;
	}

	public MethodTraceSpec getSpecification () {

		return spec;
	}

	public ProfilingTraceType getType () {

		return ProfilingTraceType.METHOD_TRACE;
	}

	public void setNrOfInvocations (final long nrOfInvocations) {

		this.nrOfInvocations = nrOfInvocations;
	}

	@Override
	public void write (final ResourceWriter writer) throws IOException {

		super.write(writer);
		writer.writeInt64(nrOfInvocations);
		// "**" is written when no thread filter is set, and read passes the string through
		// isFiltering before it rebuilds a ThreadFilter.
		writer.writeString((spec.getThreadFilter() == null) ? "**" : spec.getThreadFilter().asString());
	}
}
