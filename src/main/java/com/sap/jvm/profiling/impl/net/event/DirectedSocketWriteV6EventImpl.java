/*
 * Represents a write on a socket with a known remote endpoint over IPv6, and notifies the handlers
 * once it has been decoded. DirectedSocketTransferEventBase does the parsing and picks the IPv6
 * address reader because isIPv4 here returns false. This class adds the type, the byte count
 * accessor, the packet code and the name.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.DirectedSocketWriteEvent;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class DirectedSocketWriteV6EventImpl extends DirectedSocketTransferEventBase implements DirectedSocketWriteEvent {

	public static DirectedSocketWriteV6EventImpl read(final ResourceReader reader,
					final NetworkEventHandler[] handlers, final MappingInformation mapInfo)
					throws IOException {
		final DirectedSocketWriteV6EventImpl result = new DirectedSocketWriteV6EventImpl(reader,
						mapInfo);
		for (NetworkEventHandler handler : handlers) {
			handler.handle(result);
		}
		return result;
	}

	protected DirectedSocketWriteV6EventImpl(ResourceReader reader, MappingInformation mapInfo)
					throws IOException {
		super(reader, mapInfo);
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.DIRECTED_SOCKET_WRITE_EVENT;
	}


	@Override
	public int getNrOfWrittenBytes() {
		// The written byte count is the generic transferred count kept by the transfer base.
		return getNrOfTransferredBytes();
	}


	@Override
	protected short getPacketType() {
		return 649;
	}


	@Override
	public boolean isIPv4() {
		return false;
	}


	@Override
	public String getPacketName() {
		return "directed socket write event";
	}

}
