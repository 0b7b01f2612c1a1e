/*
 * Represents the reply to a request to enable method tracing. It has no fields beyond the common
 * response fields that the base class reads. write emits those fields inside an initialized and
 * finalized packet, and print shows only the shared header.
 */
package com.sap.jvm.profiling.impl.method.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.method.response.EnableMethodTraceResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class EnableMethodTraceResponseImpl extends ResponseImpl implements EnableMethodTraceResponse {

	public EnableMethodTraceResponseImpl(ResourceReader reader) throws IOException {
		super("enable method trace response", reader);
	}
	

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 1041);
		writeInternal(writer);
		writer.finalizePacket();
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.ENABLE_METHOD_TRACE_RESPONSE;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}

}
