package com.sap.jvm.profiling.impl.sync.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.event.MonitorExitEvent;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;

import java.io.IOException;

/**
 * This class represents a monitor exit event.
 *
 */
public final class MonitorExitEventImpl extends SyncExitEventImpl implements MonitorExitEvent {
	
	/**
	 * Reads a monitor exit event.
	 * @param reader The resource reader.
	 * @param mapInfo The current mapping information;
	 * @return The read monitor exit event.
	 * @throws IOException if the resource read operation fails.
	 */
	public static MonitorExitEventImpl read(final ResourceReader reader, final MappingInformation mapInfo, final SynchronizationEventHandler[] handlers, final long id) throws IOException {
		// Handlers run in array order only after the event is fully read. An empty array calls
		// none, and an exception from a handler means no event is returned.
		final MonitorExitEventImpl retValue = new MonitorExitEventImpl(reader, mapInfo, id);
		for (final SynchronizationEventHandler handler : handlers) {
			handler.handle(retValue);
		}
		return retValue;
	}

	/**
	 * Reads a monitor exit event.
	 * @param reader The resource reader.
	 * @param mapInfo The current mapping information;
	 * @return The read monitor exit event.
	 * @throws IOException if the resource read operation fails.
	 */
	public static MonitorExitEventImpl read(final ResourceReader reader, final MappingInformation mapInfo, final SynchronizationEventHandler[] handlers, final boolean hasCalculatedTime) throws IOException {
		final MonitorExitEventImpl retValue = new MonitorExitEventImpl(reader, mapInfo, hasCalculatedTime);
		for (final SynchronizationEventHandler handler : handlers) {
			handler.handle(retValue);
		}
		return retValue;
	}
	
	
	/**
	 * The id form always passes false for hasCalculatedTime. Both constructors pass true as the
	 * last argument and write passes true as well, so keep the three matching.
	 */
	private MonitorExitEventImpl(final ResourceReader reader, final MappingInformation mapInfo, final long id) throws IOException {
		super(reader, mapInfo, false, id, true);
	}

	private MonitorExitEventImpl(final ResourceReader reader, final MappingInformation mapInfo, final boolean hasCalculatedTime) throws IOException {
		super(reader, mapInfo, hasCalculatedTime, true);
	}

	/**
	 * Returns the superclass value unchanged.
	 */
	@Override
	public char getSuccessorThreadIndex() {
		return super.getSuccessorThreadIndex();
	}
	
	@Override
	public boolean hasSuccessorThread() {
		return super.hasSuccessorThread();
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITOR_EXIT_EVENT;
	}

    @Override 
    public void write(final PacketResourceWriter writer) throws IOException {
    	write(writer, (short)625, true);
    }
    
	@Override
	public String getPacketName() {
		return "monitor exit event";
	}
}
