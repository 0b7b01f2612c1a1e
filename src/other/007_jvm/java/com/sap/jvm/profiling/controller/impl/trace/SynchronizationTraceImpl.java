/*
 * Holds one synchronization trace: the counts of blocked and wait events, the total blocked time
 * and a spec holding an optional thread filter. read rebuilds an instance from a ResourceReader,
 * and write stores it to a ResourceWriter. read first takes the general trace fields (bookmarks,
 * timestamps, state, name), which write leaves to super.write. Then both methods handle the three
 * counters and the filter string in the same order. Any change to one method's field order must be
 * copied into the other, or stored traces will read back with swapped values.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.controller.trace.SynchronizationTrace;
import com.sap.jvm.profiling.controller.trace.SynchronizationTraceSpec;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class SynchronizationTraceImpl extends ProfilingTraceImpl implements
			SynchronizationTrace {
	
	private SynchronizationTraceSpec spec;
	
	public static SynchronizationTraceImpl read(ResourceReader reader) throws IOException
	{
		/* Retrieve all the necessary values in the required order */
		Bookmark startBookmark = reader.getSession().readBookmark(reader);
		
		// The end bookmark is optional: a boolean flag comes before it, and when the flag is false
		// nothing more is read and endBookmark stays null.
		boolean endBookmarkAvail = reader.readBoolean();
		Bookmark endBookmark = null;
		if(endBookmarkAvail)
		{
			endBookmark = reader.getSession().readBookmark(reader);
		}
		
		long startTimestamp = reader.readInt64();
		long endTimestamp = reader.readInt64();
		// The stored flag maps true to ENABLED and false to DISABLED.
		ProfilingTraceState state = reader.readBoolean() ? ProfilingTraceState.ENABLED : ProfilingTraceState.DISABLED;
		String name = reader.readString();
		
		// Must match the order write emits: blocked count, wait count, then blocked time.
		long nrOfBlockedEvents = reader.readInt64();
		long nrOfWaitEvents = reader.readInt64();
		long blockedTimeNS = reader.readInt64();
		// The thread filter string that write appends ("**" when no filter was set).
		String threadFilterString = reader.readString();
		
		SynchronizationTraceSpec spec = new SynchronizationTraceSpec();
		// Only a string that counts as filtering becomes a ThreadFilter; for "**" the new spec
		// gets no filter set, and write then emits "**" again.
		if (ProfilingTraceSpec.isFiltering(threadFilterString)) {
			spec.setThreadFilter(new ThreadFilter(threadFilterString));
		}
		
		/* Create the new SynchronizationTraceImpl instance */
		SynchronizationTraceImpl retValue = new SynchronizationTraceImpl(name,spec,reader.getSession());
		// The constructor takes only the name, spec and session, so every value read from the
		// stream is applied through setters afterwards.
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
	
	public SynchronizationTraceImpl(final String name, 
									final SynchronizationTraceSpec spec,
									final ProfilingSession session) {
		// The name and session go to the base class; only the spec is kept here.
		super(name,session);
	
		this.spec = spec;
	}
	
	public SynchronizationTraceSpec getSpecification() {
		return this.spec;
	}

	/**
	 * The type is fixed, whatever the spec contains.
	 */
	public ProfilingTraceType getType() {
		return ProfilingTraceType.SYNCHRONIZATION_TRACE;
	}

	/**
	 * These stay zero until read or a caller sets them.
	 */
	private long nrOfBlockedEvents;
	private long blockedTime;
	private long nrOfWaitEvents;
	
	
	@Override
	public long getNrOfBlockedEvents() {
		return this.nrOfBlockedEvents;
	}

	@Override
	public long getBlockedTime() {
		return this.blockedTime;
	}

	@Override
	public long getNrOfWaitEvents() {
		return this.nrOfWaitEvents;
	}
	
	public void setNrOfBlockedEvents(final long nrOfBlockedEvents)
	{
		this.nrOfBlockedEvents = nrOfBlockedEvents;
	}
	

	public void setBlockedTime(final long blockedTime)
	{
		this.blockedTime = blockedTime;
	}
	
	
	public void setNrOfWaitEvents(final long nrOfWaitEvents)
	{
		this.nrOfWaitEvents = nrOfWaitEvents;
	}
	
	
	
	/**
	 * writes the trace to the specified resource writer
	 * 
	 * @param writer  |  The resource writer
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException
	{
		/* Call super method */
		super.write(writer);
		
		/* Write all the necessary values and objects */
		writer.writeInt64(this.nrOfBlockedEvents);
		// This write order (blocked, wait, blocked time) is the order read expects.
		writer.writeInt64(this.nrOfWaitEvents);
		writer.writeInt64(this.blockedTime);
		// Thread filter can be null, then "**" is written
		writer.writeString((getSpecification().getThreadFilter() == null) ? "**" : getSpecification().getThreadFilter().asString());
	}

	

}
