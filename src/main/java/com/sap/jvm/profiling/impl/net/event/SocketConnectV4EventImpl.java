package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.net.event.SocketConnectEvent;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Successful IPv4 connect. It must implement SocketConnectEvent, because the base constructor
 * casts this to that type when registering it.
 */
public class SocketConnectV4EventImpl extends SocketConnectEventBase implements SocketConnectEvent {

	/**
	 * Static factory method. This method is called when the next profiling record is an event
	 * that signals a successful socket connect operation using IPv4.
	 *
	 * @param reader provide access to the profiling data
	 * @param handlers provide the interested event handler
	 * @param mapInfo provide access to the {@link MappingInformation} used by the
	 *                event
	 * @return the found socket connect event
	 *
	 * @throws IOException in case an invalid profiling record is encountered
	 */
	public static SocketConnectV4EventImpl read(final ResourceReader reader, final NetworkEventHandler[] handlers, final MappingInformation mapInfo) throws IOException {
		SocketConnectV4EventImpl result = new SocketConnectV4EventImpl(reader, mapInfo);

		for (NetworkEventHandler handler : handlers) {
			handler.handle(result);
		}

		return result;
	}

	protected SocketConnectV4EventImpl(final ResourceReader reader, final MappingInformation mapInfo) throws IOException {
		// false means no exception strings are read, and the event is added to the mapping
		// information.
		super(reader, mapInfo, false);
	}

	@Override
	public boolean isIPv4() {
		// A constant answer, because the base constructor calls this while reading addresses.
		return true;
	}

}
