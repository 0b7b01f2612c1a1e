/*
 * Response to a request that turns off slow-enter tracing of monitors. It has no fields beyond
 * those ResponseImpl reads, so write puts only writeInternal inside a packet with type code 1054,
 * and print shows only the response header.
 */
package com.sap.jvm.profiling.impl.synchronization.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.response.DisableMonitorSlowEnterTraceResponse;

import java.io.IOException;

public final class DisableMonitorSlowEnterTraceResponseImpl extends
		ResponseImpl implements DisableMonitorSlowEnterTraceResponse {
	
	/**
	 * @param reader
	 * @throws IOException
	 */
	public DisableMonitorSlowEnterTraceResponseImpl(ResourceReader reader)
			throws IOException {
		super("disable monitor slow enter trace response", reader);
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		// initializePacket and finalizePacket must bracket writeInternal so that the base fields
		// land inside this packet.
		writer.initializePacket((short) 1054);
		writeInternal(writer);
		writer.finalizePacket();
	}

	public ProfilingPacketType getType() {
		return ProfilingPacketType.DISABLE_MONITOR_SLOW_ENTER_TRACE_RESPONSE;
	}

	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}
}
