/*
 * Represents a read on a socket with a known remote endpoint over IPv6, and notifies the handlers
 * once it has been decoded. DirectedSocketTransferEventBase does the parsing and picks the IPv6
 * address reader because isIPv4 here returns false. This class adds the type, the byte count
 * accessor, the packet code and the name.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.DirectedSocketReadEvent;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class DirectedSocketReadV6EventImpl extends DirectedSocketTransferEventBase implements DirectedSocketReadEvent {

	public static DirectedSocketReadV6EventImpl read(final ResourceReader reader,
					final NetworkEventHandler[] handlers, final MappingInformation mapInfo)
					throws IOException {
		final DirectedSocketReadV6EventImpl result = new DirectedSocketReadV6EventImpl(reader,
						mapInfo);
		for (NetworkEventHandler handler : handlers) {
			handler.handle(result);
		}
		return result;
	}

	protected DirectedSocketReadV6EventImpl(ResourceReader reader, MappingInformation mapInfo)
					throws IOException {
		super(reader, mapInfo);
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.DIRECTED_SOCKET_READ_EVENT;
	}


	@Override
	public int getNrOfReadBytes() {
		// The read byte count is the generic transferred count kept by the transfer base.
		return getNrOfTransferredBytes();
	}


	@Override
	protected short getPacketType() {
		return 646;
	}


	@Override
	public boolean isIPv4() {
		// Must stay false, because the transfer base uses it to choose between the IPv4 and IPv6
		// address readers and writers.
		return false;
	}


	@Override
	public String getPacketName() {
		return "directed socket read event";
	}

}
