/*
 * Represents the reply to a stop-profiling request and adds nothing beyond the ResponseImpl
 * content. print shows only the header, and getType returns STOP_PROFILING_RESPONSE. write begins
 * a packet with 1023, adds the inherited fields via writeInternal, and finalizes the packet.
 */
package com.sap.jvm.profiling.impl.control.response;

import com.sap.jvm.profiling.control.response.StopProfilingResponse;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class StopProfilingResponseImpl extends ResponseImpl implements StopProfilingResponse {

	public StopProfilingResponseImpl(ResourceReader reader) throws IOException {
		super("stop profiling response", reader);
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.STOP_PROFILING_RESPONSE;
	}
	
	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}	
	
	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 1023);
		writeInternal(writer);
		writer.finalizePacket();
	}
}
