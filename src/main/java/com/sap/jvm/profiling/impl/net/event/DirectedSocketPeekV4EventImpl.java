/*
 * Represents a peek on a directed IPv4 socket and reuses the IPv4 read event in full for parsing,
 * address handling and byte count. Only the reported type, the packet code and the name change.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.DirectedSocketPeekEvent;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Because it extends the read event, it is also a DirectedSocketReadEvent, so any instanceof check
 * for reads matches peeks as well.
 */
public class DirectedSocketPeekV4EventImpl extends DirectedSocketReadV4EventImpl implements
		DirectedSocketPeekEvent {


	public static DirectedSocketPeekV4EventImpl read(ResourceReader reader,
			NetworkEventHandler[] handlers, MappingInformation mapInfo) throws IOException {
		final DirectedSocketPeekV4EventImpl result = new DirectedSocketPeekV4EventImpl(reader,
				mapInfo);
		for (NetworkEventHandler handler : handlers) {
			handler.handle(result);
		}
		return result;
	}


	protected DirectedSocketPeekV4EventImpl(ResourceReader reader, MappingInformation mapInfo)
			throws IOException {
		super(reader, mapInfo);
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.DIRECTED_SOCKET_PEEK_EVENT;
	}


	@Override
	protected short getPacketType() {
		return 642;
	}

	@Override
	public String getPacketName() {
		return "directed socket peek event";
	}
}
