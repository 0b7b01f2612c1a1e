/*
 * Adds a remote address and port to a socket transfer event and hooks them into the base's read,
 * write and print steps. The address family follows isIPv4 from the concrete subclass, and isIPv6
 * is always its inverse. Both fields are set in readAdditionalAttributes rather than in this
 * constructor, so they hold null and zero until that method runs.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.impl.core.type.IpAddressV4Impl;
import com.sap.jvm.profiling.impl.core.type.IpAddressV6Impl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.DirectedSocketTransferEvent;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public abstract class DirectedSocketTransferEventBase extends SocketTransferEventBase implements
				DirectedSocketTransferEvent {

	private IpAddress remoteAddress;
	private char remotePort;

	protected DirectedSocketTransferEventBase(ResourceReader reader, MappingInformation mapInfo)
					throws IOException {
		super(reader, mapInfo);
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
	public boolean isIPv6() {
		return !isIPv4();
	}


	@Override
	protected void readAdditionalAttributes(final ResourceReader reader) throws IOException {
		this.remoteAddress = isIPv4()
			? IpAddressV4Impl.read(reader)
			: IpAddressV6Impl.read(reader);
		// The address comes before the port, and writeAdditionalAttributes keeps the same order so
		// that written data can be read back.
		this.remotePort = NetworkTraceUtils.readPort(reader);
	}

	@Override
	protected void writeAdditionalAttributes(final ResourceWriter writer) throws IOException {
		this.remoteAddress.write(writer);
		NetworkTraceUtils.writePort(writer, this.remotePort);
	}


	@Override
	protected void printAdditionalAttributes(final ProfilingPrintStream stream) {
		stream.println("Remote IP address: " + this.remoteAddress.getAddress());
		// The char is widened to int, so port 8080 prints as 8080 and not as a character.
		stream.println("Remote port      : " + Integer.toString(this.remotePort));
	}

}
