/*
 * Holds the reply to a resume-VM request, with all decoding done by ResponseImpl under the label
 * "resume VM". print prints just the response header, and getType gives RESUME_VM_RESPONSE. write
 * brackets the inherited writeInternal output with initializePacket(1058) and finalizePacket.
 */
package com.sap.jvm.profiling.impl.control.response;

import com.sap.jvm.profiling.control.response.ResumeVMResponse;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of the {@link ResumeVMResponse} interface
 */
public final class ResumeVMResponseImpl extends ResponseImpl implements ResumeVMResponse {

	public ResumeVMResponseImpl(ResourceReader reader) throws IOException {
		super("resume VM", reader);
	}
	
	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.RESUME_VM_RESPONSE;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}	

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 1058);
		writeInternal(writer);
		writer.finalizePacket();
	}
}
