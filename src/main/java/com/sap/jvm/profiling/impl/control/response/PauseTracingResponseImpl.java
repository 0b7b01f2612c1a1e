/*
 * Represents the reply to a pause-tracing request and adds nothing beyond what ResponseImpl reads.
 * print emits only the response header, and getType returns PAUSE_TRACING_RESPONSE. write opens a
 * packet with 1009, lets writeInternal fill it, and finalizes it.
 */
package com.sap.jvm.profiling.impl.control.response;

import com.sap.jvm.profiling.control.response.PauseTracingResponse;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class PauseTracingResponseImpl extends ResponseImpl implements PauseTracingResponse {

	public PauseTracingResponseImpl(ResourceReader reader) throws IOException {
		super("pause response", reader);
	}
	
	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.PAUSE_TRACING_RESPONSE;
	}
	
	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}
	
	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 1009);
		writeInternal(writer);
		writer.finalizePacket();
	}
}
