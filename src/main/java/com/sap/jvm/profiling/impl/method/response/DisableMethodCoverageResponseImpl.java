/*
 * Represents the reply to a request to disable method coverage. The base ResponseImpl reads the
 * common response fields from the reader, and write emits them again inside a packet opened by
 * initializePacket and closed by finalizePacket. It has no fields of its own and prints only the
 * shared response header.
 */
package com.sap.jvm.profiling.impl.method.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.method.response.DisableMethodCoverageResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class DisableMethodCoverageResponseImpl extends ResponseImpl implements DisableMethodCoverageResponse {

	public DisableMethodCoverageResponseImpl(ResourceReader reader) throws IOException {
		super("disable method coverage response",reader);
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.DISABLE_METHOD_COVERAGE_RESPONSE;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}
	
	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 1012);
		writeInternal(writer);
		writer.finalizePacket();
	}

}
