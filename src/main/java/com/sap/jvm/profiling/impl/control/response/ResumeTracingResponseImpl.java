/*
 * Represents the reply to a resume-tracing request and carries no data beyond what ResponseImpl
 * reads under the label "resume response". print writes only the header line, and getType yields
 * RESUME_TRACING_RESPONSE. Serialization starts a packet with 1010, appends the inherited content
 * through writeInternal, and closes the packet with finalizePacket.
 */
package com.sap.jvm.profiling.impl.control.response;

import com.sap.jvm.profiling.control.response.ResumeTracingResponse;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of the {@link ResumeTracingResponse} interface.
 */
public final class ResumeTracingResponseImpl extends ResponseImpl implements ResumeTracingResponse {

	public ResumeTracingResponseImpl(ResourceReader reader) throws IOException {
		super("resume response", reader);
	}
	
	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.RESUME_TRACING_RESPONSE;
	}
	
	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}
	
	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 1010);
		writeInternal(writer);
		writer.finalizePacket();
	}
	
}
