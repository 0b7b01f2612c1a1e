package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.net.event.SocketCloseEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Close event. Reading one drops the descriptor's socket events from the mapping information, so
 * this is a step in the fd's lifecycle, not just a passive record.
 */
public class SocketCloseEventImpl extends ProfilingPacketImpl implements SocketCloseEvent {

	private final int fd;
	private final long id;
	private final char threadIndex;
	private final int stackTraceIndex;
	private final long timestamp;

	/**
	 * Static factory method. This method is called when the next profiling record is an event
	 * that signals a {@link Socket#close() socket close operation}.
	 *
	 * @param reader provide access to the profiling data
	 * @param handlers provide the interested event handler
	 * @param mapInfo provide access to the {@link MappingInformation} used by the
	 *                event
	 * @return the found socket close event
	 *
	 * @throws IOException in case an invalid profiling record is encountered
	 */
	public static SocketCloseEventImpl read(final ResourceReader reader, final NetworkEventHandler[] handlers, final MappingInformation mapInfo) throws IOException {
		SocketCloseEventImpl result = new SocketCloseEventImpl(reader, mapInfo);

		for (NetworkEventHandler handler : handlers) {
			handler.handle(result);
		}

		return result;
	}

	protected SocketCloseEventImpl(final ResourceReader reader, final MappingInformation mapInfo) throws IOException {
		// Fields are read in record order: thread, stack trace, timestamp, fd, unique id. The
		// write method below emits them in exactly this order, so both must change together.
		threadIndex = reader.readUint16();
		stackTraceIndex = reader.readStackTraceIndex();
		timestamp = reader.readInt64();

		fd = reader.readInt32();
		long uniqueId = reader.readUniqueSocketId();

		// -1 means the record carries no unique id; take it from the mapping information
		id = uniqueId == -1 ? mapInfo.getUniqueSocketId(fd) : uniqueId;

		// Runs only after the id has been resolved from the same descriptor above. Moving it
		// earlier would resolve the id after the descriptor's entries were removed.
		mapInfo.removeSocketEvents(fd);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.SOCKET_CLOSE_EVENT;
	}

	@Override
	public void print(final ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("File descriptor : %d", getFd());
		stream.formatln("Id              : %d", getId());
		// The thread index is an unsigned 16-bit char and is widened to int for the %*T format.
		stream.formatln("Thread          : %*T", (int) getThreadIndex());
		stream.formatln("Stack trace     : %*S", getStackTraceIndex());
		stream.formatln("Timestamp       : %d", getTimeStamp());
	}

	@Override
	public int getFd() {
		return fd;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public char getThreadIndex() {
		return threadIndex;
	}

	@Override
	public int getStackTraceIndex() {
		return stackTraceIndex;
	}

	@Override
	public long getTimeStamp() {
		return timestamp;
	}

	@Override
	public void write(final PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 0x28a);
		writer.writeUint16(getThreadIndex());
		writer.writeInt32(getStackTraceIndex());
		writer.writeInt64(getTimeStamp());
		writer.writeInt32(getFd());
		// Writes the resolved id. A record read with -1 is written back with the id taken from the
		// mapping information.
		writer.writeInt64(getId());
		writer.finalizePacket();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPacketName() {
		return "socket close event";
	}
}
