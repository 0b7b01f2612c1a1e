package com.sap.jvm.profiling.impl.core.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.HeartBeatEventHandler;
import com.sap.jvm.profiling.core.response.DisableHeartBeatResponse;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * The implementation of {@link DisableHeartBeatResponse}.
 *
 */
public final class DisableHeartBeatResponseImpl extends ResponseImpl implements DisableHeartBeatResponse {

	/**
	 * The factory method to read an instance of {@link DisableHeartBeatResponseImpl}.
	 * 
	 * @param reader
	 *            the underlying reader.
	 * @param handlers
	 *            the handlers to be invoked.
	 * 
	 * @return instance of {@link DisableHeartBeatResponseImpl} that has been read.
	 *
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static DisableHeartBeatResponseImpl read(ResourceReader reader, HeartBeatEventHandler[] handlers)
			throws IOException {
		// The whole packet is read before the handlers run. Every handler is invoked in array
		// order, and none can stop the others.
		DisableHeartBeatResponseImpl retValue = new DisableHeartBeatResponseImpl(reader);

		for (HeartBeatEventHandler handler : handlers) {
			handler.handle(retValue);
		}

		return retValue;
	}

	/* Don't write, only read */
	private DisableHeartBeatResponseImpl(ResourceReader reader) throws IOException {
		// This response has no payload beyond the common response fields.
		super("disable heart beat response", reader);
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.DISABLE_HEART_BEAT_RESPONSE;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// Only the common fields are written, which matches the constructor reading nothing
		// further.
		writer.initializePacket((short) 1033);

		writeInternal(writer);

		writer.finalizePacket();
	}
}
