/*
 * Represents the reply to a request to disable method tracing. The reply carries only the common
 * response fields, which the base class reads on construction. write puts them back between
 * initializePacket and finalizePacket, and print shows just the shared header.
 */
package com.sap.jvm.profiling.impl.method.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.method.response.DisableMethodTraceResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class DisableMethodTraceResponseImpl extends ResponseImpl implements DisableMethodTraceResponse {

	public DisableMethodTraceResponseImpl(ResourceReader reader) throws IOException {
		super("disable method trace response", reader);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 1042);
		writeInternal(writer);
		writer.finalizePacket();
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.DISABLE_METHOD_TRACE_RESPONSE;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}

}
