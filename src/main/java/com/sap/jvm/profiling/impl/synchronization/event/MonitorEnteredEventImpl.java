package com.sap.jvm.profiling.impl.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.MonitorEnteredEvent;
import com.sap.jvm.profiling.synchronization.event.SynchronizationEventHandler;

import java.io.IOException;

/**
 * Monitor entered event. Only reads with hasCalculatedTime are offered; there is no id variant.
 */
public final class MonitorEnteredEventImpl extends SyncEnteredEventImpl implements MonitorEnteredEvent {

	/**
	 * Constructs a monitor entered event object and hands it over to the 
	 * synchronization event handler if the last argument is not {@code null}.
	 * 
	 * @param reader resource reader object
	 * @param mapInfo mapping information object
	 * @param handler synchronization event handler
	 * @param hasCalculatedTime if the cumulated time is calculated in ticks or ns
	 * @return monitor entered event object
	 * @throws IOException if an I/O error occurs
	 */
	public static MonitorEnteredEventImpl read(ResourceReader reader, MappingInformation mapInfo, SynchronizationEventHandler handler, boolean hasCalculatedTime) throws IOException {
		// The handler sees the event only after it has been fully read. A read error skips the
		// handler.
		MonitorEnteredEventImpl retValue = new MonitorEnteredEventImpl(reader, mapInfo, hasCalculatedTime);
		if (handler != null) {
			handler.handle(retValue);
		}
		return retValue;
	}
	
	private MonitorEnteredEventImpl(ResourceReader reader, MappingInformation mapInfo, boolean hasCalculatedTime) throws IOException {
		super("monitor entered event", reader, mapInfo, hasCalculatedTime);
	}

	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITOR_ENTERED_EVENT;
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		// Written with packet code 620, with no extra flag, unlike the exit event.
		write(writer, (short) 620);
	}
}
