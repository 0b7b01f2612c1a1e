/*
 * Represents an HPROF heap dump as a trace whose settings live in an HprofDumpProperties object.
 * read consumes the common header and a version, lets HprofDumpProperties read the rest of the
 * stream, and takes the forced-GC flag from those properties. write matches this by appending the
 * version and letting the properties write themselves. The trace cannot be enabled or disabled
 * remotely.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.HprofDumpTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpProperties;

import java.io.IOException;

public class HprofDumpTraceImpl extends ProfilingTraceImpl implements
		HprofDumpTrace {
	
	private static int VERSION = 0;

	public static HprofDumpTraceImpl read(ResourceReader reader) throws IOException {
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
		
		// The version is checked but its value is not used; the properties follow directly after
		// it.
		reader.readVersion(VERSION);	
		HprofDumpProperties properties = new HprofDumpProperties(reader);
		// forceGc has no slot of its own in the stream, so after a read it always equals
		// properties.forceGcRequested().
		HprofDumpTraceImpl retValue = new HprofDumpTraceImpl(name, properties, properties.forceGcRequested(), reader.getSession());
		retValue.setStartBookmark(startBookmark);
		retValue.setEndBookmark(endBookmark);
		retValue.setStartTimeStamp(startTimestamp);
		retValue.setEndTimeStamp(endTimestamp);

		retValue.setTraceState(state);

		return retValue;
	}
	
	private HprofDumpProperties properties;
	/**
	 * Set only by the constructor. setProperties leaves it unchanged, so after replacing the
	 * properties it can differ from their own forced-GC flag.
	 */
	private boolean forceGc;

	public HprofDumpTraceImpl(String name, HprofDumpProperties properties, boolean forceGc, ProfilingSession session) {
		super(name, session);
		this.properties = properties;
		this.forceGc = forceGc;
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

	public void write(ResourceWriter writer) throws IOException {
		super.write(writer);
		
		writer.writeVersion(VERSION);
		properties.write(writer);
	}	

	/**
	 * This trace type has no spec, so null is returned.
	 */
	public ProfilingTraceSpec getSpecification() {
		return null;
	}

	public boolean forcedGc() {
		return forceGc;
	}

	/**
	 * Both enable and disable throw UnsupportedOperationException; the trace only describes a
	 * stored dump.
	 */
	public Response enable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		throw new UnsupportedOperationException();
	}

	public Response disable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
		throw new UnsupportedOperationException();
	}
}
