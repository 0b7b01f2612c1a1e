/*
 * Decodes an IPv4 datagram socket open event through the shared socket-open base and passes it to
 * each network event handler. This class only fixes the traits the base asks for: IPv4, not a
 * stream socket, and its own packet code.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class DatagramSocketOpenV4EventImpl extends SocketOpenEventBase {

	public static DatagramSocketOpenV4EventImpl read(final ResourceReader reader,
					final NetworkEventHandler[] handlers, final MappingInformation mapInfo)
					throws IOException {
		final DatagramSocketOpenV4EventImpl result = new DatagramSocketOpenV4EventImpl(reader,
						mapInfo);
		for (NetworkEventHandler handler : handlers) {
			handler.handle(result);
		}
		return result;
	}

	protected DatagramSocketOpenV4EventImpl(final ResourceReader reader,
					final MappingInformation mapInfo) throws IOException {
		super(reader, mapInfo);
	}

	@Override
	public boolean isIPv4() {
		// Both flags are constants, so every instance of this class reports the same address
		// family and socket kind.
		return true;
	}

	@Override
	public boolean isStreamSocket() {
		return false;
	}

	@Override
	protected short getPacketType() {
		return 633;
	}
}
