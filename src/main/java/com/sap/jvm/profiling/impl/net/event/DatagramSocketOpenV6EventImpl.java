/*
 * Decodes an IPv6 datagram socket open event through the shared socket-open base and passes it to
 * each network event handler in array order.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class DatagramSocketOpenV6EventImpl extends SocketOpenEventBase {

	public static DatagramSocketOpenV6EventImpl read(final ResourceReader reader,
			final NetworkEventHandler[] handlers, final MappingInformation mapInfo) throws IOException {
		final DatagramSocketOpenV6EventImpl result = new DatagramSocketOpenV6EventImpl(reader, mapInfo);
		for (NetworkEventHandler handler : handlers) {
			handler.handle(result);
		}
		return result;
	}

	protected DatagramSocketOpenV6EventImpl(final ResourceReader reader, final MappingInformation mapInfo) throws IOException {
		super(reader, mapInfo);
	}


	@Override
	public boolean isIPv4() {
		// Differs from the IPv4 variant only in this false answer and in the packet code below,
		// and both are constants.
		return false;
	}


	@Override
	public boolean isStreamSocket() {
		return false;
	}


	@Override
	protected short getPacketType() {
		return 634;
	}
}
