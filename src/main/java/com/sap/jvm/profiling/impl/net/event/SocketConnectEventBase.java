/*
 * Decodes a socket connect record from the profiling stream into an immutable event, prints it,
 * and writes it back in the same field order. One base serves successful and failed connects over
 * IPv4 or IPv6. Subclasses fix the IP version through isIPv4 and pass withException to the
 * constructor, which decides whether an exception name and message follow the id. Successful
 * connects register themselves with the shared MappingInformation during construction, while
 * failed ones do not. When the record holds -1 as its unique id, the id is looked up in
 * MappingInformation by file descriptor.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.type.IpAddressV4Impl;
import com.sap.jvm.profiling.impl.core.type.IpAddressV6Impl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.SocketConnectEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public abstract class SocketConnectEventBase extends ProfilingPacketImpl {

	private final int fd;
	private final long id;
	private final char threadIndex;
	private final int stackTraceIndex;
	private final long timestamp;
	private final IpAddress localAddress;
	private final char localPort;
	private final IpAddress remoteAddress;
	private final char remotePort;
	private final long duration;

	/**
	 * Both stay null for a successful connect, and print and write test exception != null to tell
	 * the two record kinds apart.
	 */
	private final UTF8String exception;
	private final UTF8String exceptionMessage;

	/**
	 * Construct a new socket connect event, either successful or failed.
	 *
	 * @param reader provide access to the profiling data
	 * @param mapInfo provide access to the {@link MappingInformation} used by the
	 *                event
	 * @param withException flag to indicate if the event reports a failed connect with an exception
	 *
	 * @throws IOException in case an invalid profiling record is encountered
	 */
	protected SocketConnectEventBase(final ResourceReader reader, final MappingInformation mapInfo, final boolean withException) throws IOException {
		// Fields are read in exactly the order write emits them, so changing the order on either
		// side breaks round trips.
		threadIndex = reader.readUint16();
		stackTraceIndex = reader.readStackTraceIndex();
		timestamp = reader.readInt64();

		fd = reader.readInt32();
		// isIPv4 runs here while the superclass constructor is still executing, before any
		// subclass field is set. Overrides must therefore return a constant, as the shown
		// subclasses do. The result selects the IPv4 or IPv6 address form for both local and
		// remote addresses.
		localAddress = isIPv4() ? IpAddressV4Impl.read(reader) : IpAddressV6Impl.read(reader);
		localPort = NetworkTraceUtils.readPort(reader);
		remoteAddress = isIPv4() ? IpAddressV4Impl.read(reader) : IpAddressV6Impl.read(reader);
		remotePort = NetworkTraceUtils.readPort(reader);
		duration = reader.readInt64();
		long uniqueId = reader.readUniqueSocketId();

		// -1 means the record carries no unique id; take it from the mapping information
		id = uniqueId == -1 ? mapInfo.getUniqueSocketId(fd) : uniqueId;

		// Only failure records carry the exception name and then its message, placed after the
		// unique id.
		exception = withException ? reader.readUTF() : null;
		exceptionMessage = withException ? reader.readUTF() : null;

		if (!withException) {
			// The cast requires every subclass constructed with withException false to implement
			// SocketConnectEvent, otherwise construction throws ClassCastException.
			mapInfo.addSocketConnectEvent((SocketConnectEvent) this);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.SOCKET_CONNECT_EVENT;
	}

	@Override
	public void print(final ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("File descriptor  : %d", getFd());
		stream.formatln("Id               : %d", getId());
		stream.formatln("Thread           : %*T", (int) getThreadIndex());
		stream.formatln("Stack trace      : %*S", getStackTraceIndex());
		stream.formatln("Timestamp        : %d", getTimeStamp());
		stream.println("IP version       : " + (isIPv4() ? "4" : "6"));
		stream.println("Local IP address : " + localAddress.getAddress());
		// Ports are held as char, an unsigned 16-bit value, so Integer.toString prints a number
		// such as 8080 rather than a character.
		stream.println("Local port       : " + Integer.toString(localPort));
		stream.println("Remote IP address: " + remoteAddress.getAddress());
		stream.println("Remote port      : " + Integer.toString(remotePort));
		stream.formatln("Duration         : %d", duration);
		if (exception != null) {
			stream.println("Exception        : " + exception);
			stream.println("Exception Message: " + exceptionMessage);
		}
	}

	public int getFd() {
		return fd;
	}

	public long getId() {
		return id;
	}

	public char getThreadIndex() {
		return threadIndex;
	}

	public int getStackTraceIndex() {
		return stackTraceIndex;
	}

	public long getTimeStamp() {
		return timestamp;
	}

	public abstract boolean isIPv4();

	public boolean isIPv6() {
		return !this.isIPv4();
	}

	public IpAddress getLocalAddress() {
		return localAddress;
	}

	public char getLocalPort() {
		return localPort;
	}

	public IpAddress getRemoteAddress() {
		return remoteAddress;
	}

	public char getRemotePort() {
		return remotePort;
	}

	public long getDuration() {
		return duration;
	}

	public UTF8String getException() {
		return exception;
	}

	public UTF8String getExceptionMessage() {
		return exceptionMessage;
	}

	@Override
	public void write(final PacketResourceWriter writer) throws IOException {
		// Picks one of four packet ids: a failure record (exception present) gets 0x310 for IPv4
		// or 0x311 for IPv6, and a successful one gets 0x27f or 0x280.
		writer.initializePacket(exception != null ? (isIPv4() ? (short) 0x310 : (short) 0x311) : (isIPv4() ? (short) 0x27f : (short) 0x280));
		writer.writeUint16(getThreadIndex());
		writer.writeInt32(getStackTraceIndex());
		writer.writeInt64(getTimeStamp());
		writer.writeInt32(getFd());
		localAddress.write(writer);
		NetworkTraceUtils.writePort(writer, localPort);
		remoteAddress.write(writer);
		NetworkTraceUtils.writePort(writer, remotePort);
		writer.writeInt64(duration);
		// The id goes after duration and before the exception strings, mirroring the constructor's
		// read order.
		writer.writeInt64(getId());
		if (exception != null) {
			writer.writeUTF(exception);
			writer.writeUTF(exceptionMessage);
		}
		writer.finalizePacket();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPacketName() {
		return "socket connect event";
	}

}
