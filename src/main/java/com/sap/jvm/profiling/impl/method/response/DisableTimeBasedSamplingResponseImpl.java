/*
 * Reads the reply to disabling time-based sampling, which has only the common response fields. The
 * constructor is private, so read is the way in. It parses the response and then hands it to each
 * TimeBasedSamplingEventHandler in array order. write re-emits the common fields inside a packet.
 */
package com.sap.jvm.profiling.impl.method.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEventHandler;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class DisableTimeBasedSamplingResponseImpl extends ResponseImpl implements DisableTimeBasedSamplingResponse {

	public static DisableTimeBasedSamplingResponseImpl read(ResourceReader reader, TimeBasedSamplingEventHandler[] handlers) throws IOException {
		DisableTimeBasedSamplingResponseImpl retValue = new DisableTimeBasedSamplingResponseImpl(reader);
		// Handlers receive the fully constructed response; with an empty array, the response is
		// simply returned.
		for (TimeBasedSamplingEventHandler handler : handlers) handler.handle(retValue);
		return retValue;
	}

	private DisableTimeBasedSamplingResponseImpl(ResourceReader reader) throws IOException {
		super("disable time base sampling response",reader);
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.DISABLE_TIME_BASED_SAMPLING_RESPONSE;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 1019);
		writeInternal(writer);
		writer.finalizePacket();
	}

}
