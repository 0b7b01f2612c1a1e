/*
 * Represents a synchronization trace that records a blocked-event count, a wait-event count and a
 * blocked time, with an optional thread filter in its spec. write appends these after the common
 * header from ProfilingTraceImpl. read starts after the type index has been consumed and parses
 * the header and these fields in the same order. enable builds a configuration from the spec and
 * sends the enable command; disable sends the matching disable command.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.controller.trace.SynchronizationTrace;
import com.sap.jvm.profiling.controller.trace.SynchronizationTraceSpec;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.sync.command.SynchronizationTraceConfiguration;

import java.io.IOException;

public final class SynchronizationTraceImpl 
	extends ProfilingTraceImpl 
	implements SynchronizationTrace {

	public static SynchronizationTraceImpl read(ResourceReader reader) throws IOException {
		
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

		// The read order must match write: blocked events, wait events, blocked time, then the
		// filter string. The setters below are called in a different order, which does not matter.
		long nrOfBlockedEvents = reader.readInt64();
		long nrOfWaitEvents = reader.readInt64();
		long blockedTimeNS = reader.readInt64();
		String threadFilterString = reader.readString();
		
		final SynchronizationTraceSpec spec = new SynchronizationTraceSpec();
		// A thread filter is rebuilt only when isFiltering accepts the stored string; otherwise
		// none is set on the spec.
		if (ProfilingTraceSpec.isFiltering(threadFilterString))
			spec.setThreadFilter(new ThreadFilter(threadFilterString));
		
		SynchronizationTraceImpl retValue = new SynchronizationTraceImpl(name, spec, reader.getSession());
		retValue.setStartBookmark(startBookmark);
		retValue.setEndBookmark(endBookmark);
		retValue.setStartTimeStamp(startTimestamp);
		retValue.setEndTimeStamp(endTimestamp);
		
		retValue.setNrOfBlockedEvents(nrOfBlockedEvents);
		retValue.setBlockedTime(blockedTimeNS);
		retValue.setNrOfWaitEvents(nrOfWaitEvents);
		retValue.setTraceState(state);
		
		return retValue;
	}
	
	private SynchronizationTraceSpec spec;
	private long nrOfBlockedEvents;
	/**
	 * This holds the blocked time as stored; read fills it from a value it names in nanoseconds.
	 */
	private long blockedTime;
	private long nrOfWaitEvents;
	
	public SynchronizationTraceImpl(String name, SynchronizationTraceSpec spec, ProfilingSession session) {
		
		super(name, session);
		
		this.spec = spec;
	}

	public SynchronizationTraceSpec getSpecification() {
		return spec;
	}

	public ProfilingTraceType getType() {
		return ProfilingTraceType.SYNCHRONIZATION_TRACE;
	}

	public long getNrOfBlockedEvents() {
		return nrOfBlockedEvents;
	}

	public long getBlockedTime() {
		return blockedTime;
	}

	public long getNrOfWaitEvents() {
		return nrOfWaitEvents;
	}

	public void setNrOfBlockedEvents(long nrOfBlockedEvents) {
		this.nrOfBlockedEvents = nrOfBlockedEvents;
	}

	public void setBlockedTime(long blockedTime) {
		this.blockedTime = blockedTime;
	}

	public void setNrOfWaitEvents(long nrOfWaitEvents) {
		this.nrOfWaitEvents = nrOfWaitEvents;
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {

		super.write(writer);
		writer.writeInt64(nrOfBlockedEvents);
		writer.writeInt64(nrOfWaitEvents);
		writer.writeInt64(blockedTime);
		// A null thread filter is written as "**", so read needs isFiltering to decide whether to
		// restore a filter.
		writer.writeString(spec.getThreadFilter() == null ? "**" : spec.getThreadFilter().asString());
	}

	public Response enable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		final SynchronizationTraceConfiguration config = new SynchronizationTraceConfiguration();
		config.setThreadFilter(spec.getThreadFilter());
		// Wait/notify tracing is always turned off in the configuration sent; only the thread
		// filter comes from the spec.
		config.setWaitNotifyEnabled(false);
                final Command cmd = provider.getSynchronizationFactory().createEnableSynchronizationTraceCommand(config);
                return handler.sendCommand(cmd, true);
	}
	
	public Response disable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		// The disable command takes no configuration, so it does not depend on the spec.
		final Command cmd = provider.getSynchronizationFactory().createDisableSynchronizationTraceCommand();

                return handler.sendCommand(cmd, true);
	}
}
