/*
 * Reads and writes a class statistics trace, which carries only the common trace header plus a
 * version number. It has no counters and no specification, so getSpecification returns null. read
 * must consume the same common fields, in the same order, that the inherited write emits, and then
 * the version written after them.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.trace.DumpClassStatisticTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class DumpClassStatisticTraceImpl extends ProfilingTraceImpl implements DumpClassStatisticTrace {
	private static int VERSION = 0;
	
	public static DumpClassStatisticTraceImpl read(ResourceReader reader) throws IOException {
		// common trace data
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
		// trace type specific data
		reader.readVersion(VERSION);
		
		DumpClassStatisticTraceImpl retValue = new DumpClassStatisticTraceImpl(name, reader
				.getSession());
		retValue.setStartBookmark(startBookmark);
		retValue.setEndBookmark(endBookmark);
		retValue.setStartTimeStamp(startTimestamp);
		retValue.setEndTimeStamp(endTimestamp);
		retValue.setTraceState(state);
		return retValue;
	}

	
	public DumpClassStatisticTraceImpl(String name, ProfilingSession session) {
		super(name, session);
	}

	public ProfilingTraceType getType() {
		return ProfilingTraceType.CLASS_STATISTICS_TRACE;
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		super.write(writer);
		// Writing the version right after the common part keeps the stream in step with read.
		writer.writeVersion(VERSION);
	}

	@Override
	public ProfilingTraceSpec getSpecification() {
		return null;
	}

}
