/*
 * Records a class statistic dump as a trace whose only own setting is whether a garbage collection
 * was forced. It is saved to and restored from resource streams but cannot be enabled or disabled
 * remotely. read consumes the common header, then a version, and from version 1 on the forced-GC
 * flag. write appends the version and the flag after the base class output.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.DumpClassStatisticTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class DumpClassStatisticTraceImpl extends ProfilingTraceImpl implements
		DumpClassStatisticTrace {
	
	private static int VERSION = 1;

	public static DumpClassStatisticTraceImpl read(ResourceReader reader)
			throws IOException {
		Bookmark startBookmark = reader.getSession().readBookmark(reader);
		boolean endBookmarkAvail = reader.readBoolean();
		Bookmark endBookmark = null;
		if (endBookmarkAvail) {
			endBookmark = reader.getSession().readBookmark(reader);
		}

		long startTimestamp = reader.readInt64();
		long endTimestamp = reader.readInt64();

		ProfilingTraceState state = (reader.readBoolean() ? ProfilingTraceState.ENABLED
				: ProfilingTraceState.DISABLED);

		String name = reader.readString();
		
		// A version-0 stream carries no flag, so forcedGc falls back to true.
		int version = reader.readVersion(0, VERSION);
		boolean forcedGc = true;
		if (version > 0) {	
			forcedGc = reader.readBoolean();	
		}
		
		DumpClassStatisticTraceImpl retValue = new DumpClassStatisticTraceImpl(name, forcedGc, reader.getSession());
		retValue.setStartBookmark(startBookmark);
		retValue.setEndBookmark(endBookmark);
		retValue.setStartTimeStamp(startTimestamp);
		retValue.setEndTimeStamp(endTimestamp);

		retValue.setTraceState(state);

		return retValue;
	}
	
	/**
	 * Set only by the constructor and always written after the version, so any newly written
	 * stream restores it exactly.
	 */
	private boolean forceGc;

	public DumpClassStatisticTraceImpl(String name, boolean forceGc, ProfilingSession session) {
		super(name, session);
		this.forceGc = forceGc;
	}

	@Override
	public ProfilingTraceType getType() {
		return ProfilingTraceType.CLASS_STATISTIC_TRACE;
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		super.write(writer);
		writer.writeVersion(VERSION);
		writer.writeBoolean(forceGc);
	}	

	/**
	 * This trace type has no spec, so callers get null and must handle it.
	 */
	public ProfilingTraceSpec getSpecification() {
		return null;
	}

	/**
	 * Both enable and disable throw UnsupportedOperationException; the trace only carries stored
	 * dump data.
	 */
	public Response enable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		throw new UnsupportedOperationException();
	}

	public Response disable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		throw new UnsupportedOperationException();
	}

	public boolean forcedGc() {
		return forceGc;
	}
}
