/*
 * Represents a performance hotspot trace: the common trace fields plus a sample count, a sample
 * time, and a spec with a sleeping-thread setting and a user filter. The static read consumes
 * these values in the same order that write emits them, after ProfilingTraceImpl.read has consumed
 * the type index. The spec is first built with defaults (sleeping threads ignored, user filter
 * "**"), and the stored values then override those defaults.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.trace.PerformanceHotspotTrace;
import com.sap.jvm.profiling.controller.trace.PerformanceHotspotTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class PerformanceHotspotTraceImpl extends ProfilingTraceImpl implements PerformanceHotspotTrace {

	/**
	 * Reads an instance of this class from a resource.
	 *
	 * @param reader The resource to read from.
	 * @return The instance.
	 *
	 * @throws IOException An I/O error occurred.
	 */
	public static PerformanceHotspotTraceImpl read (final ResourceReader reader) throws IOException {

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

		// Sample count, sample time, the sleeping-thread flag and the user filter follow the base
		// fields in this order, matching write.
		final long nrOfSamples = reader.readInt64();
		final long sampleTime = reader.readInt64();
		final boolean isIgnoringSleepingThreads = reader.readBoolean();
		final String userFilter = reader.readString();
		
		// The defaults are set before the stored values are applied. With a stored flag of true
		// the spec keeps ignoring sleeping threads. With false, ignoreSleepingThreads is followed
		// by reportSleepingThreads, so the spec ends up reporting them.
		final PerformanceHotspotTraceSpec spec = new PerformanceHotspotTraceSpec ();
		spec.ignoreSleepingThreads();
		spec.setUserFilter("**");

		if (!isIgnoringSleepingThreads) {
			spec.reportSleepingThreads();
		}

		// The stored filter replaces the default "**" only when isFiltering accepts it.
		if (ProfilingTraceSpec.isFiltering(userFilter)) {
			spec.setUserFilter(userFilter);
		}

		final PerformanceHotspotTraceImpl retValue = new PerformanceHotspotTraceImpl (name, spec, reader.getSession());
		retValue.setStartBookmark(startBookmark);
		retValue.setEndBookmark(endBookmark);
		retValue.setStartTimeStamp(startTimestamp);
		retValue.setEndTimeStamp(endTimestamp);
		retValue.setNrOfSamples(nrOfSamples);
		retValue.setSampleTime(sampleTime);
		retValue.setTraceState(state);

		return retValue;
	}

	private final PerformanceHotspotTraceSpec spec;
	/**
	 * Set only through the setters, by read or by a caller, and written back unchanged by write.
	 */
	private long nrOfSamples;
	private long sampleTime;

	/**
	 * Creates a new instance.
	 *
	 * @param name The name.
	 * @param spec The performance hotspot spec.
	 * @param session The session for which this trace is defined.
	 */
	public PerformanceHotspotTraceImpl (final String name,final PerformanceHotspotTraceSpec spec, final ProfilingSession session) {
		super(name, session);
		this.spec = spec;
	}


	public PerformanceHotspotTraceSpec getSpecification () {

		return spec;
	}

	public ProfilingTraceType getType () {

		return ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE;
	}


	public long getNrOfSamples() {
		return nrOfSamples;
	}

	public long getSampleTime () {
		return sampleTime;
	}

	public void setNrOfSamples (final long nrOfSamples) {
		this.nrOfSamples = nrOfSamples;
	}

	public void setSampleTime (final long sampleTime) {

		this.sampleTime = sampleTime;
	}

	@Override
	public void write (final ResourceWriter writer) throws IOException {

		super.write(writer);
		writer.writeInt64(nrOfSamples);
		writer.writeInt64(sampleTime);
		// This stores the ignoring flag itself, so a false here makes read call
		// reportSleepingThreads.
		writer.writeBoolean(spec.isIgnoringSleepingThreads());
		// The filter is written exactly as the spec holds it, including "**", which read sets by
		// default anyway.
		writer.writeString(spec.getUserFilter());
	}
}
