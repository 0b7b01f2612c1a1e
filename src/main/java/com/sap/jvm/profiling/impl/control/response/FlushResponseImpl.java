/*
 * Represents a flush response packet with no fields of its own. The constructor hands the label
 * "flush response" and the reader to ResponseImpl, print emits only the response header, and
 * getType reports FLUSH_RESPONSE. write serializes the packet by opening it with 1000, letting the
 * inherited writeInternal add the common content, then finalizing it.
 */
package com.sap.jvm.profiling.impl.control.response;

import com.sap.jvm.profiling.control.response.FlushResponse;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of the {@link FlushResponse} interface.
 */
public class FlushResponseImpl extends ResponseImpl implements FlushResponse {

	public FlushResponseImpl(ResourceReader reader) throws IOException {
		super("flush response", reader);
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.FLUSH_RESPONSE;
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// The value 1000 differs from the values used by the other response classes in this
		// package, so changing it would make this packet written like another type.
		writer.initializePacket((short) 1000);
		writeInternal(writer);
		writer.finalizePacket();
	}
}
