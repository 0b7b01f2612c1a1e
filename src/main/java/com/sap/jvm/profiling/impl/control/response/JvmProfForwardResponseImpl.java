/*
 * Models the reply to a forwarded JvmProf request as a packet that adds no fields to ResponseImpl.
 * The constructor delegates decoding under the label "forward JvmProf", print shows just the
 * response header, and getType reports FORWARD_JVMPROF_RESPONSE. write wraps the inherited
 * writeInternal between initializePacket with 1059 and finalizePacket.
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
 * Implementation of the {@link JvmProfForwardResponse} interface.
 */
public final class JvmProfForwardResponseImpl extends ResponseImpl implements JvmProfForwardResponse {

	public JvmProfForwardResponseImpl(ResourceReader reader) throws IOException {
		super("forward JvmProf", reader);
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.FORWARD_JVMPROF_RESPONSE;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}

	@Override
	public void write(PacketResourceWriter resourceWriter) throws IOException {
		resourceWriter.initializePacket((short) 1059);
		// writeInternal runs between the packet's start and end so its output falls inside this
		// packet.
		writeInternal(resourceWriter);
		resourceWriter.finalizePacket();
	}
}
