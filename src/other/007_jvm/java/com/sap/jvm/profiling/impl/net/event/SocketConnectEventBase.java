/*
 * Parses and re-serializes a socket connect record; subclasses decide only whether addresses are
 * IPv4 or IPv6, through isIPv4. The constructor reads every field in stream order, resolves a
 * socket id and registers the event with the shared MappingInformation. print renders the fields,
 * and write emits them in the same order under a packet code that depends on the IP version.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.type.IpAddressV4Impl;
import com.sap.jvm.profiling.impl.core.type.IpAddressV6Impl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.SocketConnectEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public abstract class SocketConnectEventBase
	extends ProfilingPacketImpl
	implements SocketConnectEvent {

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
	
	protected SocketConnectEventBase(ResourceReader reader, MappingInformation mapInfo) throws IOException {
		this.threadIndex = reader.readUint16();
		this.stackTraceIndex = reader.readStackTraceIndex();
		this.timestamp = reader.readInt64();
		this.fd = reader.readInt32();
		// isIPv4 is called during superclass construction. This works because both subclasses
		// return constants and need none of their own state.
		this.localAddress = isIPv4() ? IpAddressV4Impl.read(reader) : IpAddressV6Impl.read(reader);
		this.localPort = NetworkTraceUtils.readPort(reader);
		this.remoteAddress = isIPv4() ? IpAddressV4Impl.read(reader) : IpAddressV6Impl.read(reader);
		this.remotePort = NetworkTraceUtils.readPort(reader);
		this.duration = reader.readInt64();
		long tmp = reader.readUniqueSocketId();
		// A read id of -1 is replaced by the unique id that mapInfo holds for this file
		// descriptor; any other value is kept as read.
		this.id = tmp == -1 ? mapInfo.getUniqueSocketId(this.fd) : tmp;
		
		// Registration happens after every field is set, so mapInfo sees a complete event, even
		// though the subclass constructor has not yet finished.
		mapInfo.addSocketConnectEvent(this);
	}
	
	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.SOCKET_CONNECT_EVENT;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("File descriptor  : %d", getFd());
		stream.formatln("Id               : %d", getId());
		// The thread index is widened from char to int for the %*T conversion.
		stream.formatln("Thread           : %*T", (int) getThreadIndex());
		stream.formatln("Stack trace      : %*S", getStackTraceIndex());
		stream.formatln("Timestamp        : %d", getTimeStamp());
		stream.println("IP version       : " + ((this.isIPv4() ? "4" : "6")));
		stream.println("Local IP address : " + this.localAddress.getAddress());
		// Ports are unsigned 16-bit chars. Integer.toString widens them to int, so port 443 prints
		// as digits and not as a character.
		stream.println("Local port       : " + Integer.toString(this.localPort));
		stream.println("Remote IP address: " + this.remoteAddress.getAddress());
		stream.println("Remote port      : " + Integer.toString(this.remotePort));
		stream.formatln("Duration         : %d", this.duration);
	}

	@Override
	public int getFd() {
		return this.fd;
	}

	@Override
	public long getId() {
		return this.id;
	}

	@Override
	public char getThreadIndex() {
		return this.threadIndex;
	}

	@Override
	public int getStackTraceIndex() {
		return this.stackTraceIndex;
	}

	@Override
	public long getTimeStamp() {
		return this.timestamp;
	}

	@Override
	public boolean isIPv6() {
		return !isIPv4();
	}

	@Override
	public IpAddress getLocalAddress() {
		return this.localAddress;
	}

	@Override
	public char getLocalPort() {
		return this.localPort;
	}

	@Override
	public IpAddress getRemoteAddress() {
		return this.remoteAddress;
	}

	@Override
	public char getRemotePort() {
		return this.remotePort;
	}

	@Override
	public long getDuration() {
		return this.duration;
	}

	@Override
	public void write(PacketResourceWriter writer)
		throws IOException {
		// The packet code is chosen by IP version, which matches the address width written below.
		writer.initializePacket(this.isIPv4() ? (short) 0x27f : (short) 0x280);
		
		writer.writeUint16(getThreadIndex());
		writer.writeInt32(getStackTraceIndex());
		writer.writeInt64(getTimeStamp());
		writer.writeInt32(getFd());
		
		this.localAddress.write(writer);
		NetworkTraceUtils.writePort(writer, this.localPort);
		this.remoteAddress.write(writer);
		NetworkTraceUtils.writePort(writer, this.remotePort);
		
		writer.writeInt64(this.duration);
		// The id is written last, as in the constructor. It is the resolved id, so a -1 read
		// earlier is written out as the id taken from mapInfo.
		writer.writeInt64(getId());
		
		writer.finalizePacket();
		
	}

	@Override
	public String getPacketName() {
		return "socket connect event";
	}

}
