package com.sap.jvm.profiling.impl.core.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.HeartBeatEventHandler;
import com.sap.jvm.profiling.core.response.ChangeHeartBeatIntervalResponse;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * The implementation of {@link ChangeHeartBeatIntervalResponse}.
 *
 */
public final class ChangeHeartBeatIntervalResponseImpl extends ResponseImpl
		implements ChangeHeartBeatIntervalResponse {

	private long interval;

	/**
	 * The factory method to read an instance of {@link ChangeHeartBeatIntervalResponseImpl}.
	 * 
	 * @param reader
	 *            the underlying reader.
	 * @param handlers
	 *            the handlers to be invoked.
	 * @return instance of {@link ChangeHeartBeatIntervalResponseImpl} that has been read.
	 *
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static ChangeHeartBeatIntervalResponseImpl read(ResourceReader reader, HeartBeatEventHandler[] handlers)
			throws IOException {
		// The body is fully read before any handler runs, so every handler sees the final
		// interval.
		ChangeHeartBeatIntervalResponseImpl retValue = new ChangeHeartBeatIntervalResponseImpl(reader);

		// Every handler is called in array order, and none can stop the rest; an empty array means
		// no calls.
		for (HeartBeatEventHandler handler : handlers) {
			handler.handle(retValue);
		}

		return retValue;
	}

	/* Don't write, only read */
	private ChangeHeartBeatIntervalResponseImpl(ResourceReader reader) throws IOException {
		super("enable heart beat response", reader);

		// The interval is always read here, with no hasNext check as in the enable response.
		interval = reader.readInt64();
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.CHANGE_HEART_BEAT_INTERVAL_RESPONSE;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);

		stream.println("HeartBeat interval :" + interval);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// The write order must mirror the read order: the common response fields first, then the
		// interval.
		writer.initializePacket((short) 1040);

		writeInternal(writer);

		writer.writeInt64(interval);

		writer.finalizePacket();
	}

	@Override
	public long getInterval() {
		return interval;
	}
}
