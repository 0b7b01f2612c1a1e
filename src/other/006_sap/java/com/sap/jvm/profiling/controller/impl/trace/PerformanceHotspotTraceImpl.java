/*
 * Represents a performance hotspot (time-based sampling) trace. It keeps a spec, a sample count, a
 * sample time and an interpreted fraction, stores them after the common trace header, and turns
 * the spec into enable or disable sampling commands. read starts after ProfilingTraceImpl.read has
 * consumed the type index, and it must parse fields in exactly the order write emits them, so a
 * change to one side needs the same change on the other.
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

public final class PerformanceHotspotTraceImpl 
	extends ProfilingTraceImpl 
	implements PerformanceHotspotTrace {

        /**
         * This is the layout version that write stores after the tag. read accepts versions 0
         * through this value, and version 0 carries the interpreted fraction.
         */
        private static int VERSION = 0;

	public static PerformanceHotspotTraceImpl read(ResourceReader reader) throws IOException {
		
		// The header fields mirror ProfilingTraceImpl.write: the start bookmark, a flag with an
		// optional end bookmark, two timestamps, the enabled flag and the name.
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

		// These are the type-specific fields, in write order: sample count, sample time, the
		// ignore-sleeping flag and the user filter.
		long nrOfSamples = reader.readInt64();
		long sampleTime = reader.readInt64();		
		boolean isIgnoringSleepingThreads = reader.readBoolean();
		
                String userFilter = reader.readString();

                // readVersion returns -1 when no tag follows, and the fraction then stays -1,
                // meaning unknown. Any version from 0 on is followed by the double.
                int version = readVersion(reader, 0, VERSION);
                double interpretedFraction = -1;
                if (version >= 0)
                    interpretedFraction = reader.readDouble();
		
		// The spec starts at ignoring sleeping threads with filter "**". A false flag switches it
		// to reporting sleeping threads, and the stored filter replaces "**" only when isFiltering
		// accepts it.
		final PerformanceHotspotTraceSpec spec = new PerformanceHotspotTraceSpec();
		spec.ignoreSleepingThreads();
		spec.setUserFilter("**");
		if (!isIgnoringSleepingThreads)
			spec.reportSleepingThreads();
		if (ProfilingTraceSpec.isFiltering(userFilter))
			spec.setUserFilter(userFilter);
		
		PerformanceHotspotTraceImpl retValue = new PerformanceHotspotTraceImpl(name, spec, reader.getSession());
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
	
	private final PerformanceHotspotTraceSpec spec;
	private long nrOfSamples;
	private long sampleTime;
        /**
         * The constructor sets this to -1 explicitly, because a double field would otherwise start
         * at 0.
         */
        private double interpretedFraction; //-1 if not known
	
	public PerformanceHotspotTraceImpl(
		String name,
		PerformanceHotspotTraceSpec spec,
		ProfilingSession session) 
	{
		super(name, session);
		this.spec = spec;
                this.interpretedFraction = -1;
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

	@Override
	public void write(ResourceWriter writer) throws IOException {

		// The common header, including the type index, comes first. The version tag and number
		// precede the fraction so that read can tell this layout from one without it.
		super.write(writer);
		writer.writeInt64(nrOfSamples);
		writer.writeInt64(sampleTime);
		writer.writeBoolean(spec.isIgnoringSleepingThreads());
		writer.writeString(spec.getUserFilter());

                //version:
                writeVersion(writer, VERSION);

                //version 0:
                //interpreted fraction 
                writer.writeDouble(interpretedFraction);
	}

	public Response enable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		Object o;
		// A non-null list of requested method parameters selects the Mpt sampling command;
		// otherwise the plain one is used. Both get the sleeping-thread flag, the thread filter
		// and the smoothing from the spec.
		List<RequestedMethodParameter> params = spec.getRequestedMethodParameters();
		if (params != null)
			o = provider.getMethodFactory().createEnableTimeBasedSamplingMptCommand(-1, spec.isIgnoringSleepingThreads(), spec.getThreadFilter(), spec.getSmooth(), params, true, true, true, false);
		else
			o = provider.getMethodFactory().createEnableTimeBasedSamplingCommand(-1, spec.isIgnoringSleepingThreads(), spec.getThreadFilter(), spec.getSmooth());
                return handler.sendCommand((Command)o, true);
	}
	
	public Response disable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		Object o;
		// This uses the same null check as enable, so the disable command matches the variant that
		// enable sent, as long as the spec's parameters are unchanged in between.
		if (this.getSpecification().getRequestedMethodParameters() != null)
			o = provider.getMethodFactory().createDisableTimeBasedSamplingMptCommand();
		else
			o = provider.getMethodFactory().createDisableTimeBasedSamplingCommand();
                return handler.sendCommand((Command)o, true);    
	}
}
