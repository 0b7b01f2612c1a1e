package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.net.event.SocketReadEvent;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Stream read event. It adds no fields, so its record layout is exactly the transfer base layout.
 */
public class SocketReadEventImpl extends SocketTransferEventBase implements SocketReadEvent {

	/**
	 * Static factory method. This method is called when the next profiling record is an event
	 * that signals a socket stream read operation.
	 *
	 * @param reader provide access to the profiling data
	 * @param handlers provide the interested event handler
	 * @param mapInfo provide access to the {@link MappingInformation} used by the
	 *                event
	 * @return the found socket stream read event
	 *
	 * @throws IOException in case an invalid profiling record is encountered
	 */
	public static SocketReadEventImpl read(final ResourceReader reader, final NetworkEventHandler[] handlers, final MappingInformation mapInfo) throws IOException {
		SocketReadEventImpl result = new SocketReadEventImpl(reader, mapInfo);

		for (NetworkEventHandler handler : handlers) {
			handler.handle(result);
		}

		return result;
	}

	protected SocketReadEventImpl(final ResourceReader reader, final MappingInformation mapInfo) throws IOException {
		super(reader, mapInfo);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.SOCKET_READ_EVENT;
	}

	@Override
	public int getNrOfReadBytes() {
		// An alias for getNrOfTransferredBytes; the byte count is stored only once, in the base.
		return getNrOfTransferredBytes();
	}

	@Override
	protected short getPacketType() {
		// Subclasses such as the peek event override this so their written records can be
		// distinguished.
		return (short) 0x284;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPacketName() {
		return "socket read event";
	}
}
