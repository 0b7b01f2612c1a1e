package com.sap.jvm.profiling.impl.sync.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.event.MonitorEnteredEvent;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;

import java.io.IOException;

/**
 * This class represents a monitor entered event.
 *
 */
public final class MonitorEnteredEventImpl extends SyncEnteredEventImpl implements MonitorEnteredEvent {
	/**
	 * Reads a monitor entered event.
	 * @param reader The resource reader.
	 * @param mapInfo The current mapping information;
	 * @return The read monitor entered event.
	 * @throws IOException if the resource read operation fails.
	 */
	public static MonitorEnteredEventImpl read(final ResourceReader reader, final MappingInformation mapInfo, final SynchronizationEventHandler[] handlers, final boolean hasCalculatedTime) throws IOException {
		// Handlers run in array order only after the event is fully read. An empty array calls
		// none, and an exception from a handler means no event is returned.
		final MonitorEnteredEventImpl retValue = new MonitorEnteredEventImpl(reader, mapInfo, hasCalculatedTime);
		for (final SynchronizationEventHandler handler : handlers) {
			handler.handle(retValue);
		}
		return retValue;
	}
	
	
	private MonitorEnteredEventImpl(final ResourceReader reader, final MappingInformation mapInfo, final boolean hasCalculatedTime) throws IOException {
		super(reader, mapInfo, hasCalculatedTime);
	}

	
	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITOR_ENTERED_EVENT;
	}

    /**
     * The superclass writes the fields under the 16-bit packet code given here.
     */
    @Override 
    public void write(final PacketResourceWriter writer) throws IOException {
    	write(writer, (short)620);
    }

	@Override
	public String getPacketName() {
		return "monitor entered event";
	}

}
