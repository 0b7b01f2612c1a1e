package com.sap.jvm.profiling.impl.sync.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.event.MonitorEnterEvent;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;

import java.io.IOException;

/**
 * This class represents a monitor enter event.
 *
 */
public final class MonitorEnterEventImpl extends SyncEnterEventImpl implements MonitorEnterEvent {
	
	/**
	 * Reads a monitor enter event.
	 * @param reader The resource reader.
	 * @param mapInfo The current mapping information;
	 * @return The read monitor enter event.
	 * @throws IOException if the resource read operation fails.
	 */
	public static MonitorEnterEventImpl read(final ResourceReader reader, final MappingInformation mapInfo, final SynchronizationEventHandler[] handlers, final long id) throws IOException {
		// Handlers see the event only after it is fully read and run in array order. An empty
		// array calls none, a null array throws NullPointerException, and an exception from a
		// handler propagates, so no event is returned.
		final MonitorEnterEventImpl retValue = new MonitorEnterEventImpl(reader, mapInfo, id);
		for (final SynchronizationEventHandler handler : handlers) {
			handler.handle(retValue);
		}
		return retValue;
	}

	/**
	 * Reads a monitor enter event.
	 * @param reader The resource reader.
	 * @param mapInfo The current mapping information;
	 * @return The read monitor enter event.
	 * @throws IOException if the resource read operation fails.
	 */
	public static MonitorEnterEventImpl read(final ResourceReader reader, final MappingInformation mapInfo, final SynchronizationEventHandler[] handlers, final boolean hasCalculatedTime) throws IOException {
		final MonitorEnterEventImpl retValue = new MonitorEnterEventImpl(reader, mapInfo, hasCalculatedTime);
		for (final SynchronizationEventHandler handler : handlers) {
			handler.handle(retValue);
		}
		return retValue;
	}
	
	
	/**
	 * This form always passes false for hasCalculatedTime along with the given id.
	 */
	private MonitorEnterEventImpl(final ResourceReader reader, final MappingInformation mapInfo, final long id) throws IOException {
		super(reader, mapInfo, false, id);
	}

	private MonitorEnterEventImpl(final ResourceReader reader, final MappingInformation mapInfo, final boolean hasCalculatedTime) throws IOException {
		super(reader, mapInfo, hasCalculatedTime);
	}
	
	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITOR_ENTER_EVENT;
	}

    /**
     * The superclass writes the fields under the 16-bit packet code given here.
     */
    @Override 
    public void write(final PacketResourceWriter writer) throws IOException {
    	write(writer, (short)619);
    }

	@Override
	public String getPacketName() {
		return "monitor enter event";
	}

}
