/*
 * Records a time-based sampling trace: its sample count, sample time, sleeping-thread setting,
 * user filter and interpreted fraction. The trace is saved through a ResourceWriter and rebuilt by
 * read. ProfilingTraceImpl.read consumes the leading type index and then dispatches here, so read
 * starts with the shared header fields that the base write emits after that index. It then reads
 * this class's fields, an optional tagged version and the fraction. enable and disable each choose
 * the plain or the Mpt sampling command, depending on whether the spec has requested method
 * parameters, and send it through the connection handler.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.PerformanceHotspotTrace;
import com.sap.jvm.profiling.controller.trace.PerformanceHotspotTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.List;

public final class PerformanceHotspotTraceImpl extends ProfilingTraceImpl implements PerformanceHotspotTrace {
	
	/**
	 * Version written after the tag in write, and the upper bound that read accepts.
	 */
	private static int VERSION = 0;

	/**
	 * Reads fields in the exact order write produces them, starting after the type index. Any
	 * change to write must be mirrored here.
	 */
	public static PerformanceHotspotTraceImpl read(ResourceReader reader) throws IOException {
		Bookmark startBookmark = reader.getSession().readBookmark(reader);
		boolean endBookmarkAvail = reader.readBoolean();
		Bookmark endBookmark = null;
		if (endBookmarkAvail) {
			endBookmark = reader.getSession().readBookmark(reader);
		}
		long startTimestamp = reader.readInt64();
		long endTimestamp = reader.readInt64();
		ProfilingTraceState state = 
			reader.readBoolean() ? ProfilingTraceState.ENABLED : ProfilingTraceState.DISABLED;
		String name = reader.readString();
		long nrOfSamples = reader.readInt64();
		long sampleTime = reader.readInt64();
		boolean isIgnoringSleepingThreads = reader.readBoolean();
		String userFilter = reader.readString();
		
		// Returns -1 when no tag follows the user filter, as in data written without the versioned
		// tail; interpretedFraction then stays -1.0.
		int version = readVersion(reader, 0, VERSION);
		double interpretedFraction = -1.0;
		if (version >= 0) {
			interpretedFraction = reader.readDouble();
		}
		
		// The spec starts as "ignore sleeping threads" with filter "**", and only the stored
		// values change it. For example, a stored flag of false calls reportSleepingThreads.
		PerformanceHotspotTraceSpec spec = new PerformanceHotspotTraceSpec();
		spec.ignoreSleepingThreads();
		spec.setUserFilter("**");
		if (!isIgnoringSleepingThreads) {
			spec.reportSleepingThreads();
		}
		// A stored filter that isFiltering rejects leaves the "**" default in place.
		if (ProfilingTraceSpec.isFiltering(userFilter)) {
			spec.setUserFilter(userFilter);
		}
		
		PerformanceHotspotTraceImpl retValue = 
			new PerformanceHotspotTraceImpl(name, spec, reader.getSession());
		retValue.setStartBookmark(startBookmark);
		retValue.setEndBookmark(endBookmark);
		retValue.setStartTimeStamp(startTimestamp);
		retValue.setEndTimeStamp(endTimestamp);
		retValue.setNrOfSamples(nrOfSamples);
		retValue.setSampleTime(sampleTime);
		retValue.setTraceState(state);
		retValue.interpretedFraction = interpretedFraction;
		
		return retValue;
	}
	
	/**
	 * Starts interpretedFraction at the same -1.0 that read keeps when the stream has no versioned
	 * tail.
	 */
	public PerformanceHotspotTraceImpl(String name, PerformanceHotspotTraceSpec spec, 
		ProfilingSession session) {

		super(name, session);
		this.spec = spec;
		this.interpretedFraction = -1.0;
	}
	
	public PerformanceHotspotTraceSpec getSpecification() {
		return spec;
	}
	
	public ProfilingTraceType getType() {
		return ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE;
	}

	public long getNrOfSamples() {
		return nrOfSamples;
	}

	public long getSampleTime() {
		return sampleTime;
	}
	
	public double getInterpretedFraction() {
		return interpretedFraction;
	}
	
	public void setInterpretedFraction(double frac) {
		this.interpretedFraction = frac;
	}
	
	public void setNrOfSamples(long nrOfSamples) {
		this.nrOfSamples = nrOfSamples;
	}

	public void setSampleTime(long sampleTime) {
		this.sampleTime = sampleTime;
	}

	/**
	 * Order must match read: base header, samples, sample time, sleeping flag, user filter, then
	 * tag plus version, then the fraction.
	 */
	public void write(ResourceWriter writer) throws IOException {
		super.write(writer);
		
		writer.writeInt64(nrOfSamples);
		writer.writeInt64(sampleTime);
		writer.writeBoolean(spec.isIgnoringSleepingThreads());
		writer.writeString(spec.getUserFilter());
		
		// The tag written here lets readVersion tell a versioned tail apart from the end of the
		// record.
		writeVersion(writer, VERSION);
		writer.writeDouble(interpretedFraction);
	}
	
	public Response enable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		// A non-null parameter list selects the Mpt variant, which receives the list itself. The
		// numeric and boolean arguments are passed through as given.
		List<RequestedMethodParameter> params = spec.getRequestedMethodParameters();
		Command cmd;
		if (params != null) {
			cmd = 
				provider.getMethodFactory().createEnableTimeBasedSamplingMptCommand(
					-1, spec.isIgnoringSleepingThreads(), 
					spec.getThreadFilter(), spec.getSmooth(), params, true, true, true, false);
		} else {
			cmd =
				provider.getMethodFactory().createEnableTimeBasedSamplingCommand(
					-1, spec.isIgnoringSleepingThreads(), spec.getThreadFilter(), spec.getSmooth());
		}
		return handler.sendCommand(cmd, true);
	}
	
	public Response disable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		Command cmd;
		// Re-reads the spec's parameters to pick the matching disable command. If the spec's
		// parameter list changes between enable and disable, the other variant is sent.
		if (getSpecification().getRequestedMethodParameters() != null) {
			cmd = provider.getMethodFactory().createDisableTimeBasedSamplingMptCommand();
		} else {
			cmd = provider.getMethodFactory().createDisableTimeBasedSamplingCommand();
		}
		return handler.sendCommand(cmd, true);
	}
	
	/**
	 * Final: the spec set at construction is the one enable, disable and write use.
	 */
	private final PerformanceHotspotTraceSpec spec;
	private long nrOfSamples;
	private long sampleTime;
	private double interpretedFraction;

}
