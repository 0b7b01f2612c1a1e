package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * IPv4 variant of the bind event. All record parsing is delegated to the superclass constructor;
 * this class only fixes the address family and notifies handlers.
 */
public class SocketBindV4EventImpl extends SocketBindEventBase {

	/**
	 * Static factory method. This method is called when the next profiling record is an event
	 * that signals an IPv4 bind operation to a port.
	 *
	 * @param reader provide access to the profiling data
	 * @param handlers provide the interested event handler
	 * @param mapInfo provide access to the {@link MappingInformation} used by the
	 *                event
	 * @return the found socket bind event
	 *
	 * @throws IOException in case an invalid profiling record is encountered
	 */
	public static SocketBindV4EventImpl read(final ResourceReader reader, final NetworkEventHandler[] handlers, final MappingInformation mapInfo) throws IOException {
		SocketBindV4EventImpl result = new SocketBindV4EventImpl(reader, mapInfo);

		// Handlers run only after the constructor has consumed the whole record. If reading fails
		// with an IOException, no handler sees the event.
		for (NetworkEventHandler handler : handlers) {
			handler.handle(result);
		}

		return result;
	}

	protected SocketBindV4EventImpl(final ResourceReader reader, final MappingInformation mapInfo) throws IOException {
		super(reader, mapInfo);
	}

	@Override
	public boolean isIPv4() {
		// A constant answer, so it is valid even while the superclass constructor is still
		// running.
		return true;
	}
}
