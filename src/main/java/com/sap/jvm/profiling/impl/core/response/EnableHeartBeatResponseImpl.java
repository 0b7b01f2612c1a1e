package com.sap.jvm.profiling.impl.core.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.HeartBeatEventHandler;
import com.sap.jvm.profiling.core.response.EnableHeartBeatResponse;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * The implementation of {@link EnableHeartBeatResponse} interface.
 * 
 *
 */
public final class EnableHeartBeatResponseImpl extends ResponseImpl implements EnableHeartBeatResponse {

	/**
	 * This default is kept when the packet ends after the common response fields.
	 */
	private long interval = 1000;

	/**
	 * The factory method to read an instance of {@link EnableHeartBeatResponseImpl}.
	 * 
	 * @param reader
	 *            the underlying reader.
	 * @param handlers
	 *            the handlers to be invoked.
	 * 
	 * @return instance of {@link EnableHeartBeatResponseImpl} that has been read.
	 *
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static EnableHeartBeatResponseImpl read(ResourceReader reader, HeartBeatEventHandler[] handlers)
			throws IOException {
		EnableHeartBeatResponseImpl retValue = new EnableHeartBeatResponseImpl(reader);

		// Every handler is invoked in order, with no early exit.
		for (HeartBeatEventHandler handler: handlers) {
			handler.handle(retValue);
		}

		return retValue;
	}

	/* Don't write, only read */
	private EnableHeartBeatResponseImpl(ResourceReader reader) throws IOException {
		super("enable heart beat response", reader);

		// The interval is optional on the wire, so shorter packets keep the default.
		if (reader.hasNext()) {
			interval = reader.readInt64();
		}
	}

	@Override
	public long getInterval() {
		return interval;
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.ENABLE_HEART_BEAT_RESPONSE;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);

		stream.println("HeartBeat interval :" + interval);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 1032);

		writeInternal(writer);

		// The interval is always written, so a packet written back carries it even if the one read
		// did not.
		writer.writeInt64(interval);

		writer.finalizePacket();
	}
}
