/*
 * Reads and writes an HPROF dump trace: the common trace header, a version number, then the dump
 * properties. HprofDumpProperties serializes itself, both through its reader constructor and
 * through its write method. The trace has no specification, so getSpecification returns null. The
 * properties object read from the stream stays with the trace until setProperties replaces it.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.trace.HprofDumpTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpProperties;

import java.io.IOException;

public class HprofDumpTraceImpl extends ProfilingTraceImpl implements HprofDumpTrace {
	private static int VERSION = 0;
	private HprofDumpProperties properties;

	public static HprofDumpTraceImpl read(ResourceReader reader) throws IOException {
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
		// HprofDumpProperties reads its own fields from the reader here, so it defines this part
		// of the format together with its write method.
		HprofDumpProperties properties = new HprofDumpProperties(reader);
		HprofDumpTraceImpl retValue = new HprofDumpTraceImpl(name, properties, reader
				.getSession());
		retValue.setStartBookmark(startBookmark);
		retValue.setEndBookmark(endBookmark);
		retValue.setStartTimeStamp(startTimestamp);
		retValue.setEndTimeStamp(endTimestamp);
		retValue.setTraceState(state);
		return retValue;
	}
	
	
	
	public HprofDumpTraceImpl(String name, 
			HprofDumpProperties properties,
				ProfilingSession session) {
		super(name, session);
		this.properties = properties;
	}

	public HprofDumpProperties getProperties() {
		return properties;
	}
	
	public void setProperties(HprofDumpProperties properties) {
		this.properties = properties;
	}

	public ProfilingTraceType getType() {
		return ProfilingTraceType.HPROF_DUMP;
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		super.write(writer);
		writer.writeVersion(VERSION);
		// properties must be non-null here because it is called directly; this mirrors the
		// constructor call in read.
		properties.write(writer);
	}

	@Override
	public ProfilingTraceSpec getSpecification() {
		return null;
	}

}
