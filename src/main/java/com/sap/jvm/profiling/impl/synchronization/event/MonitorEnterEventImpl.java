package com.sap.jvm.profiling.impl.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.MonitorEnterEvent;
import com.sap.jvm.profiling.synchronization.event.SynchronizationEventHandler;

import java.io.IOException;

/**
 * Monitor enter event. The base class does the reading and writing; this class supplies the label,
 * the packet type and packet code 619.
 */
public final class MonitorEnterEventImpl extends SyncEnterEventImpl implements MonitorEnterEvent {

	/**
	 * Constructs a monitor enter event object and hands it over to the 
	 * synchronization event handler if the last argument is not {@code null}.
	 * 
	 * @param reader resource reader object
	 * @param mapInfo mapping information object
	 * @param handler synchronization event handler
	 * @param id profiling packet identifier
	 * @return monitor enter event object
	 * @throws IOException if an I/O error occurs
	 */
	public static MonitorEnterEventImpl read(ResourceReader reader, MappingInformation mapInfo, SynchronizationEventHandler handler, long id) throws IOException {
		// The event is fully built before the handler sees it. If reading throws, the handler is
		// not called.
		MonitorEnterEventImpl retValue = new MonitorEnterEventImpl(reader, mapInfo, id);
		if (handler != null) {
			handler.handle(retValue);
		}
		return retValue;
	}
	
	/**
	 * Constructs a monitor enter event object and hands it over to the 
	 * synchronization event handler if the last argument is not {@code null}.
	 * 
	 * @param reader resource reader object
	 * @param mapInfo mapping information object
	 * @param handler synchronization event handler
	 * @param hasCalculatedTime if the cumulated time is calculated in ticks or ns
	 * @return monitor enter event object
	 * @throws IOException if an I/O error occurs
	 */
	public static MonitorEnterEventImpl read(ResourceReader reader, MappingInformation mapInfo, SynchronizationEventHandler handler, boolean hasCalculatedTime) throws IOException {
		MonitorEnterEventImpl retValue = new MonitorEnterEventImpl(reader, mapInfo, hasCalculatedTime);
		if (handler != null) {
			handler.handle(retValue);
		}
		return retValue;
	}

	private MonitorEnterEventImpl(ResourceReader reader, MappingInformation mapInfo, long id) throws IOException {
		// The id variant always passes false for hasCalculatedTime.
		super("monitor enter event", reader, mapInfo, false, id);
	}

	private MonitorEnterEventImpl(ResourceReader reader, MappingInformation mapInfo, boolean hasCalculatedTime) throws IOException {
		super("monitor enter event", reader, mapInfo, hasCalculatedTime);
	}

	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITOR_ENTER_EVENT;
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		// Packet code 619; the entered and exit events use 620 and 625.
		write(writer, (short) 619);
	}
}
