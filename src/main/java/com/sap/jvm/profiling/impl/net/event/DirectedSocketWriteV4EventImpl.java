/*
 * Represents a write on a socket with a known remote endpoint over IPv4, and notifies the handlers
 * once it has been decoded. DirectedSocketTransferEventBase does the parsing and picks the IPv4
 * address reader because isIPv4 here returns true. This class adds the type, the byte count
 * accessor, the packet code and the name.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.DirectedSocketWriteEvent;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class DirectedSocketWriteV4EventImpl extends DirectedSocketTransferEventBase implements DirectedSocketWriteEvent {

	public static DirectedSocketWriteV4EventImpl read(final ResourceReader reader,
					final NetworkEventHandler[] handlers, final MappingInformation mapInfo)
					throws IOException {
		final DirectedSocketWriteV4EventImpl result = new DirectedSocketWriteV4EventImpl(reader,
						mapInfo);
		for (NetworkEventHandler handler : handlers) {
			handler.handle(result);
		}
		return result;
	}

	protected DirectedSocketWriteV4EventImpl(ResourceReader reader, MappingInformation mapInfo)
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
		return 648;
	}


	@Override
	public boolean isIPv4() {
		return true;
	}


	@Override
	public String getPacketName() {
		return "directed socket write event";
	}

}
