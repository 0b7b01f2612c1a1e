package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.net.event.SocketPeekEvent;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * A peek reuses the read event's layout, parsing and byte count, differing only in type, packet id
 * and name. As a subclass it is also a SocketReadEvent, so instanceof checks for reads match peeks
 * too.
 */
public class SocketPeekEventImpl extends SocketReadEventImpl implements SocketPeekEvent {

	/**
	 * Static factory method. This method is called when the next profiling record is an event
	 * that signals a socket stream peek operation.
	 *
	 * @param reader provide access to the profiling data
	 * @param handlers provide the interested event handler
	 * @param mapInfo provide access to the {@link MappingInformation} used by the
	 *                event
	 * @return the found socket stream peek event
	 *
	 * @throws IOException in case an invalid profiling record is encountered
	 */
	public static SocketPeekEventImpl read(final ResourceReader reader, final NetworkEventHandler[] handlers, final MappingInformation mapInfo) throws IOException {
		SocketPeekEventImpl result = new SocketPeekEventImpl(reader, mapInfo);

		for (NetworkEventHandler handler : handlers) {
			handler.handle(result);
		}

		return result;
	}

	protected SocketPeekEventImpl(final ResourceReader reader, final MappingInformation mapInfo) throws IOException {
		super(reader, mapInfo);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.SOCKET_PEEK_EVENT;
	}

	@Override
	protected short getPacketType() {
		// Must differ from the read event's 0x284. Otherwise a written peek could not be told
		// apart from a read.
		return (short) 0x281;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPacketName() {
		return "socket peek event";
	}
}
