/*
 * Decodes a socket open record into an immutable event holding thread, stack trace, timestamp,
 * file descriptor and unique id, then prints it or writes it back in the same field order.
 * Subclasses supply the IP version, socket kind and packet id through isIPv4, isStreamSocket and
 * getPacketType. Construction registers the event with the shared MappingInformation, which close
 * and transfer events in this package query by file descriptor when their own record lacks an id.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.SocketOpenEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public abstract class SocketOpenEventBase extends ProfilingPacketImpl implements SocketOpenEvent {

	private final int fd;
	private final long id;
	private final char threadIndex;
	private final int stackTraceIndex;
	private final long timestamp;

	/**
	 * Construct a new socket open event.
	 *
	 * @param reader provide access to the profiling data
	 * @param mapInfo provide access to the {@link MappingInformation} used by the
	 *                event
	 *
	 * @throws IOException in case an invalid profiling record is encountered
	 */
	protected SocketOpenEventBase(final ResourceReader reader, final MappingInformation mapInfo) throws IOException {
		threadIndex = reader.readUint16();
		stackTraceIndex = reader.readStackTraceIndex();
		timestamp = reader.readInt64();

		fd = reader.readInt32();
		// Unlike close and transfer events, a missing id (-1) here gets a freshly created id
		// rather than a lookup by file descriptor.
		long uniqueId = reader.readUniqueSocketId();

		// -1 means the record carries no unique id; let the mapping information create one
		id = uniqueId == -1 ? mapInfo.createUniqueSocketId() : uniqueId;

		// Registration comes last, after id is assigned, so the registered event already carries
		// its final id.
		mapInfo.addSocketOpenEvent(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.SOCKET_OPEN_EVENT;
	}

	@Override
	public void print(final ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("File descriptor : %d", getFd());
		stream.formatln("Id              : %d", getId());
		stream.formatln("Thread          : %*T", (int) getThreadIndex());
		stream.formatln("Stack trace     : %*S", getStackTraceIndex());
		stream.formatln("Timestamp       : %d", getTimeStamp());
		stream.println("IP version      : " + (isIPv4() ? "4" : "6"));
		stream.println("Socket type     : " + (isStreamSocket() ? "stream" : "datagram"));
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
	public boolean isIPv6() {
		return !isIPv4();
	}

	/**
	 * Defined as the negation of isStreamSocket, so each socket is exactly one of stream or
	 * datagram, just as isIPv6 negates isIPv4.
	 */
	@Override
	public boolean isDatagramSocket() {
		return !isStreamSocket();
	}

	@Override
	public void write(final PacketResourceWriter writer) throws IOException {
		// The body written below has no IP-version or socket-kind field, and only the
		// subclass-chosen packet id heads it.
		writer.initializePacket(getPacketType());
		writer.writeUint16(getThreadIndex());
		writer.writeInt32(getStackTraceIndex());
		writer.writeInt64(getTimeStamp());
		writer.writeInt32(getFd());
		writer.writeInt64(getId());
		writer.finalizePacket();
	}

	/**
	 * @return packet-specific ID
	 */
	abstract protected short getPacketType();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPacketName() {
		return "socket open event";
	}
}
