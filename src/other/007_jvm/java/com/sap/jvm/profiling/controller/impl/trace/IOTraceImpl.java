/*
 * Holds and serializes I/O totals for a trace: bytes read and written, the time spent reading and
 * writing, and the thread filter from its spec. read consumes the common trace header, four 64-bit
 * counters and the filter string, in the same order write emits them. There is no version number
 * or tag, so any change to this field list changes the format for both sides. Combined totals are
 * computed on demand from the read and write parts.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.trace.IOTrace;
import com.sap.jvm.profiling.controller.trace.IOTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class IOTraceImpl extends ProfilingTraceImpl implements
		IOTrace {

	private IOTraceSpec spec;
	private long nrOfReadBytes;
	private long nrOfWrittenBytes;
	private long readDuration;
	private long writeDuration;

	public static IOTraceImpl read(ResourceReader reader) throws IOException {
		// common trace data
		Bookmark startBookmark = reader.getSession().readBookmark(reader);
		boolean endBookmarkAvail = reader.readBoolean();
		Bookmark endBookmark = null;
		if (endBookmarkAvail) {
			endBookmark = reader.getSession().readBookmark(reader);
		}
		long startTimestamp = reader.readInt64();
		long endTimestamp = reader.readInt64();
		ProfilingTraceState state = reader.readBoolean() ? ProfilingTraceState.ENABLED
				: ProfilingTraceState.DISABLED;
		String name = reader.readString();
		// trace type specific data
		long nrOfReadBytes = reader.readInt64();
		long nrOfWrittenBytes = reader.readInt64();
		long readDuration = reader.readInt64();
		long writeDuration = reader.readInt64();
		String threadFilterString = reader.readString();

		IOTraceSpec spec = new IOTraceSpec();
		// A filter object is attached only when the string filters; otherwise the new spec keeps
		// its default.
		if (ProfilingTraceSpec.isFiltering(threadFilterString)) {
			spec.setThreadFilter(new ThreadFilter(threadFilterString));
		}
		IOTraceImpl retValue = new IOTraceImpl(
				name, spec, reader.getSession());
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

	public IOTraceImpl(String name,
			IOTraceSpec spec, ProfilingSession session) {
		super(name, session);
		this.spec = spec;
	}

	/**
	 * Sum of both directions; for example 1024 bytes read and 512 written give 1536.
	 */
	public long getNrOfTransferredBytes() {
		return nrOfReadBytes + nrOfWrittenBytes;
	}

	public long getNrOfReadBytes() {
		return nrOfReadBytes;
	}

	public long getNrOfWrittenBytes() {
		return nrOfWrittenBytes;
	}

	/**
	 * Read time plus write time; for example 30 and 12 give 42.
	 */
	public long getDuration() {
		return readDuration + writeDuration;
	}

	public long getReadDuration() {
		return readDuration;
	}

	public long getWriteDuration() {
		return writeDuration;
	}

	public IOTraceSpec getSpecification() {
		return spec;
	}

	public ProfilingTraceType getType() {
		return ProfilingTraceType.IO_TRACE;
	}

	public void setReadDuration(long readDuration) {
		this.readDuration = readDuration;
	}

	public void setWriteDuration(long writeDuration) {
		this.writeDuration = writeDuration;
	}

	public void setNrOfReadBytes(long nrOfReadBytes) {
		this.nrOfReadBytes = nrOfReadBytes;
	}

	public void setNrOfWrittenBytes(long nrOfWrittenBytes) {
		this.nrOfWrittenBytes = nrOfWrittenBytes;
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		super.write(writer);
		writer.writeInt64(nrOfReadBytes);
		writer.writeInt64(nrOfWrittenBytes);
		writer.writeInt64(readDuration);
		writer.writeInt64(writeDuration);
		// A missing filter is written as "**"; read hands that string to isFiltering to decide
		// whether to build a filter.
		writer.writeString(spec.getThreadFilter() == null ? "**" : spec
				.getThreadFilter().asString());
	}
}
