package com.sap.jvm.profiling.impl.core.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * The implementation of {@link SnapshotMarkerResponse}.
 *
 */
public final class SnapshotMarkerResponseImpl extends ResponseImpl implements SnapshotMarkerResponse {

	private final ProfilingTraceType type;
	private final String name;
	private final boolean delta;

	/**
	 * The factory method to read an instance of {@link SnapshotMarkerResponseImpl}.
	 * 
	 * @param reader
	 *            the underlying reader.
	 * @param handlers
	 *            the handlers to be invoked.
	 * @return instance of {@link SnapshotMarkerResponseImpl} that has been read.
	 *
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static SnapshotMarkerResponseImpl read(ResourceReader reader, SnapshotMarkerHandler[] handlers)
			throws IOException {
		// The marker is fully read before any handler is offered it.
		SnapshotMarkerResponseImpl marker = new SnapshotMarkerResponseImpl(reader);

		// Handlers are tried in order. The first one returning true consumes the marker, and later
		// handlers are not called.
		for (SnapshotMarkerHandler handler : handlers) {
			if (handler.handle(marker)) {
				break;
			}
		}

		return marker;
	}

	/* Don't write, only read */
	private SnapshotMarkerResponseImpl(ResourceReader reader) throws IOException {
		super("snapshot marker response", reader);

		// Wire order is type byte, delta flag, name. write must emit the fields in the same order.
		type = ProfilingTraceType.get(reader.readInt8());
		delta = reader.readBoolean();
		name = reader.readString();
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.SNAPSHOT_MARKER_RESPONSE;
	}

	@Override
	public ProfilingTraceType getTraceType() {
		return type;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public long getCreationTimeStamp() {
		// The creation time stamp is the common response time, not a separate field.
		return getTime();
	}

	@Override
	public boolean isDelta() {
		return delta;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);

		// The type is printed as its numeric index, the same value write emits.
		stream.formatln("Type     : %d", type.getIndex());
		stream.formatln("Name     : %s", name);
		stream.formatln("Is delta : %s", delta);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 1034);

		writeInternal(writer);

		// Keep this order in step with the constructor: type index, delta, name.
		writer.writeInt8(type.getIndex());
		writer.writeBoolean(delta);
		writer.writeString(name);

		writer.finalizePacket();
	}
}
