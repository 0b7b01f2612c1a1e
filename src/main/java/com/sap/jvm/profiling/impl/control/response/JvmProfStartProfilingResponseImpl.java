/*
 * Carries the reply to a JvmProf start-profiling request. It implements the same
 * JvmProfForwardResponse interface as the forward response but reports its own type,
 * START_JVMPROF_RESPONSE. All decoding is left to ResponseImpl, and print outputs only the header.
 * write frames the inherited content with initializePacket(1060) and finalizePacket.
 */
package com.sap.jvm.profiling.impl.control.response;

import com.sap.jvm.profiling.control.response.JvmProfForwardResponse;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of the {@link JvmProfForwardResponse} interface for starting profiling
 */
public final class JvmProfStartProfilingResponseImpl extends ResponseImpl implements JvmProfForwardResponse {
	
	public JvmProfStartProfilingResponseImpl(ResourceReader reader) throws IOException {
		super("JvmProf start profiling", reader);
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.START_JVMPROF_RESPONSE;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}

	@Override
	public void write(PacketResourceWriter resourceWriter) throws IOException {
		// 1060 sets this class apart from JvmProfForwardResponseImpl, which shares the interface
		// but writes 1059.
		resourceWriter.initializePacket((short) 1060);
		writeInternal(resourceWriter);
		resourceWriter.finalizePacket();
	}

}
