/*
 * Represents a network trace: the common trace fields plus separate byte counts and durations for
 * reading and writing, and a spec that holds an optional thread filter. The static read consumes
 * these values in the same order that write emits them, after ProfilingTraceImpl.read has consumed
 * the type index. The totals reported by getNrOfTransferredBytes and getDuration are computed on
 * demand as the sums of the read and write parts.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.trace.NetworkTrace;
import com.sap.jvm.profiling.controller.trace.NetworkTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class NetworkTraceImpl extends ProfilingTraceImpl implements NetworkTrace {

	/**
	 * Reads an instance of this class from a resource.
	 *
	 * @param reader The resource to read from.
	 * @return The instance.
	 *
	 * @throws IOException An I/O error occurred.
	 */
	public static NetworkTraceImpl read (final ResourceReader reader) throws IOException {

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

		// The order is read bytes, written bytes, read duration, write duration, matching write.
		// Swapping two of these longs would not fail, but it would silently mislabel the values.
		final long nrOfReadBytes = reader.readInt64();
		final long nrOfWrittenBytes = reader.readInt64();
		final long readDuration = reader.readInt64();
		final long writeDuration = reader.readInt64();

		// The thread filter comes last, after the four longs, and is written as "**" when none is
		// set.
		final String threadFilterString = reader.readString();
		final NetworkTraceSpec spec = new NetworkTraceSpec ();

		// A string becomes a ThreadFilter only when ProfilingTraceSpec.isFiltering accepts it;
		// otherwise the spec keeps its initial filter.
		if (ProfilingTraceSpec.isFiltering(threadFilterString)) {
			spec.setThreadFilter(new ThreadFilter (threadFilterString));
		}

		// The constructor leaves the state DISABLED, and the setters then restore the stored
		// values, with the state last.
		final NetworkTraceImpl retValue = new NetworkTraceImpl (name, spec, reader.getSession());
		retValue.setStartBookmark(startBookmark);
		retValue.setEndBookmark(endBookmark);
		retValue.setStartTimeStamp(startTimestamp);
		retValue.setEndTimeStamp(endTimestamp);
		retValue.setNrOfReadBytes(nrOfReadBytes);
		retValue.setNrOfWrittenBytes(nrOfWrittenBytes);
		retValue.setReadDuration(readDuration);
		retValue.setWriteDuration(writeDuration);
		retValue.setTraceState(state);

		return retValue;
	}

	private NetworkTraceSpec spec;
	/**
	 * The four counters are set only through their setters, mostly by read, and write stores them
	 * back unchanged.
	 */
	private long nrOfReadBytes;
	private long nrOfWrittenBytes;
	private long readDuration;
	private long writeDuration;

	/**
	 * Creates a new instance.
	 *
	 * @param name The name.
	 * @param spec The network trace spec.
	 * @param session The session for which this trace is defined.
	 */
	public NetworkTraceImpl (final String name, final NetworkTraceSpec spec, final ProfilingSession session) {
		super(name, session);
		this.spec = spec;
	}

	/**
	 * Sums both directions on every call. For example, 1000 read bytes and 500 written bytes give
	 * 1500.
	 */
	public long getNrOfTransferredBytes () {

		return nrOfReadBytes + nrOfWrittenBytes;
	}

	public long getNrOfReadBytes() {
		return nrOfReadBytes;
	}

	public long getNrOfWrittenBytes () {

		return nrOfWrittenBytes;
	}

	/**
	 * Sums the read and write durations in whatever unit they were stored. For example, 30 and 12
	 * give 42.
	 */
	public long getDuration () {

		return readDuration + writeDuration;
	}

	public long getReadDuration() {
		return readDuration;
	}

	public long getWriteDuration() {
		return writeDuration;
	}

	public NetworkTraceSpec getSpecification () {

		return spec;
	}

	public ProfilingTraceType getType() {
		return ProfilingTraceType.NETWORK_TRACE;
	}

	public void setReadDuration (final long readDuration) {

		this.readDuration = readDuration;
	}

	public void setWriteDuration (final long writeDuration) {

		this.writeDuration = writeDuration;
	}

	public void setNrOfReadBytes (final long nrOfBytes) {

		this.nrOfReadBytes = nrOfBytes;
	}

	public void setNrOfWrittenBytes (final long nrOfBytes) {

		this.nrOfWrittenBytes = nrOfBytes;
	}

	@Override
	public void write (final ResourceWriter writer) throws IOException {

		super.write(writer);
		writer.writeInt64(nrOfReadBytes);
		writer.writeInt64(nrOfWrittenBytes);
		writer.writeInt64(readDuration);
		writer.writeInt64(writeDuration);
		// When the spec has no thread filter, "**" is written so that read always finds a string
		// here.
		writer.writeString((spec.getThreadFilter() == null) ? "**" : spec.getThreadFilter().asString());
	}
}
