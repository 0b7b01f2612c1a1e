/*
 * Reads the reply to a request to disable method parameter tracing, which carries only the common
 * response fields. Because the constructor is private, read is the entry point. The constructor
 * clears all pending entry events in the shared MappingInformation, and read then passes the
 * finished response to each handler in array order. write re-emits just the common fields as a
 * packet.
 */
package com.sap.jvm.profiling.impl.method.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.method.event.MethodParameterEventHandler;
import com.sap.jvm.profiling.method.response.DisableMethodParameterTraceResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class DisableMethodParameterTraceResponseImpl extends ResponseImpl implements DisableMethodParameterTraceResponse {

	public static DisableMethodParameterTraceResponseImpl read(ResourceReader reader, MappingInformation mapInfo, MethodParameterEventHandler[] handlers) throws IOException {
		DisableMethodParameterTraceResponseImpl retValue = new DisableMethodParameterTraceResponseImpl(reader, mapInfo);
		for (MethodParameterEventHandler handler : handlers) handler.handle(retValue);
		return retValue;

	}

	private DisableMethodParameterTraceResponseImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
		super("disable method parameter trace response",reader);
		// Runs whether or not the response reports success, since nothing here checks it. Handlers
		// therefore always see a mapping with no pending entry events.
		mapInfo.popAllEntryEvents();
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.DISABLE_METHOD_PARAMETER_TRACE_RESPONSE;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 1031);
		writeInternal(writer);
		writer.finalizePacket();
	}

}
