/*
 * Holds a resolved host name and its IP address, decoded from a reader or built from given values,
 * and can print and re-encode them. The wire form is a UTF host name followed by an address. Both
 * the address family and the packet code that is written depend on the subclass's isIPv4.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.type.IpAddressV4Impl;
import com.sap.jvm.profiling.impl.core.type.IpAddressV6Impl;
import com.sap.jvm.profiling.net.event.HostLookupEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public abstract class HostLookupEventBase extends ProfilingPacketImpl implements HostLookupEvent {

	private final UTF8String hostname;
	private final IpAddress address;

	protected HostLookupEventBase(ResourceReader reader) throws IOException {
		this.hostname = reader.readUTF();
		// isIPv4 runs here during construction, before any subclass constructor body has run, so
		// its answer must not depend on subclass fields.
		this.address = isIPv4() ? IpAddressV4Impl.read(reader) : IpAddressV6Impl.read(reader);
	}

	/**
	 * This constructor takes the values as given and reads nothing, so the address family has to
	 * agree with what isIPv4 reports.
	 */
	protected HostLookupEventBase(UTF8String hostname, IpAddress address) {
		this.hostname = hostname;
		this.address = address;
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.HOST_LOOKUP_EVENT;
	}


	@Override
	public void print(final ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.println("Host name       : " + getHostName());
		stream.println("IP address      : " + this.address.getAddress());
	}


	@Override
	public UTF8String getHostName() {
		return this.hostname;
	}

	@Override
	public IpAddress getAddress() {
		return this.address;
	}

	@Override
	public boolean isIPv6() {
		return !isIPv4();
	}

	@Override
	public void write(final PacketResourceWriter writer) throws IOException {
		// The packet code is chosen by address family, and the body follows the reading
		// constructor's order: the name first, then the address.
		writer.initializePacket(isIPv4() ? (short) 415 : (short) 416);
		writer.writeUTF(getHostName());
		this.address.write(writer);
		writer.finalizePacket();
	}


	@Override
	public String getPacketName() {
		return "host lookup event";
	}

}
