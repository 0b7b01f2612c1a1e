/*
 * Holds the results of a synchronization trace (blocked event count, wait event count and blocked
 * time) together with the thread filter from its spec. The static read consumes the shared header
 * and then three int64 values and a filter string, in the same order write emits them. enable
 * builds a SynchronizationTraceConfiguration from the spec's thread filter and sends the enable
 * command through the handler. disable sends the matching disable command.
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

public final class SynchronizationTraceImpl extends ProfilingTraceImpl implements SynchronizationTrace {
	
	public static SynchronizationTraceImpl read(ResourceReader reader) throws IOException {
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
		// Order here is blocked events, wait events, blocked time, matching write. The setter
		// calls below use a different order, which does not matter.
		long nrOfBlockedEvents = reader.readInt64();
		long nrOfWaitEvents = reader.readInt64();
		long blockedTimeNS = reader.readInt64();
		String threadFilterString = reader.readString();
		
		SynchronizationTraceSpec spec = new SynchronizationTraceSpec();
		// Only a string that isFiltering accepts becomes a ThreadFilter; otherwise the spec keeps
		// its default filter.
		if (ProfilingTraceSpec.isFiltering(threadFilterString)) {
			spec.setThreadFilter(new ThreadFilter(threadFilterString));
		}
		
		SynchronizationTraceImpl retValue = 
			new SynchronizationTraceImpl(name, spec, reader.getSession());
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

	/**
	 * Does not copy the spec, so changes made to it later are seen by enable and write.
	 */
	public SynchronizationTraceImpl(
		String name, SynchronizationTraceSpec spec, ProfilingSession session) {
		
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
	
	public void write(ResourceWriter writer) throws IOException {
		super.write(writer);
		
		writer.writeInt64(nrOfBlockedEvents);
		writer.writeInt64(nrOfWaitEvents);
		writer.writeInt64(blockedTime);
		// A null filter is written as "**" so that a string is always present for read.
		writer.writeString((spec.getThreadFilter() == null) ? "**" : spec.getThreadFilter().asString());
	}
	
	public Response enable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		SynchronizationTraceConfiguration config = new SynchronizationTraceConfiguration();
		config.setThreadFilter(spec.getThreadFilter());
		// Wait/notify tracking is always turned off, whatever the spec holds.
		config.setWaitNotifyEnabled(false);
		Command cmd = 
			provider.getSynchronizationFactory().createEnableSynchronizationTraceCommand(config);
		return handler.sendCommand(cmd, true);
	}
	
	public Response disable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		Command cmd = provider.getSynchronizationFactory().createDisableSynchronizationTraceCommand();
		return handler.sendCommand(cmd, true);
	}
	
	private SynchronizationTraceSpec spec;
	private long nrOfBlockedEvents;
	private long blockedTime;
	private long nrOfWaitEvents;
}
