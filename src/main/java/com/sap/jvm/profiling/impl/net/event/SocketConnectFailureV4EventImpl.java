package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.net.event.SocketConnectFailureEvent;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Failed IPv4 connect. The record carries exception and message strings, and the event is not
 * registered with the mapping information.
 */
public class SocketConnectFailureV4EventImpl extends SocketConnectEventBase implements SocketConnectFailureEvent {

	/**
	 * Static factory method. This method is called when the next profiling record is an event
	 * that signals an unsuccessful socket connect operation using IPv4.
	 *
	 * @param reader provide access to the profiling data
	 * @param handlers provide the interested event handler
	 * @param mapInfo provide access to the {@link MappingInformation} used by the
	 *                event
	 * @return the found socket connect failure event
	 *
	 * @throws IOException in case an invalid profiling record is encountered
	 */
	public static SocketConnectFailureV4EventImpl read(final ResourceReader reader, final NetworkEventHandler[] handlers, final MappingInformation mapInfo) throws IOException {
		SocketConnectFailureV4EventImpl result = new SocketConnectFailureV4EventImpl(reader, mapInfo);

		for (NetworkEventHandler handler : handlers) {
			handler.handle(result);
		}

		return result;
	}

	protected SocketConnectFailureV4EventImpl(final ResourceReader reader, final MappingInformation mapInfo) throws IOException {
		// true makes the base read the two trailing exception strings and skip registering the
		// event.
		super(reader, mapInfo, true);
	}

	@Override
	public boolean isIPv4() {
		// A constant answer, because the base constructor calls this before this class is
		// initialised.
		return true;
	}
}
