package com.sap.jvm.profiling.impl.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.MonitorExitEvent;
import com.sap.jvm.profiling.synchronization.event.SynchronizationEventHandler;

import java.io.IOException;

/**
 * Monitor exit event. Unlike enter and entered, it passes true as the trailing argument to the
 * base class both when reading and when writing, and it exposes successor thread data.
 */
public final class MonitorExitEventImpl extends SyncExitEventImpl implements MonitorExitEvent {

	/**
	 * Constructs a monitor exit event object and hands it over to the 
	 * synchronization event handler if the last argument is not {@code null}.
	 * 
	 * @param reader resource reader object
	 * @param mapInfo mapping information object
	 * @param handler synchronization event handler
	 * @param id profiling packet identifier
	 * @return monitor exit event object
	 * @throws IOException if an I/O error occurs
	 */
	public static MonitorExitEventImpl read(ResourceReader reader, MappingInformation mapInfo, SynchronizationEventHandler handler, long id) throws IOException {
		// The handler runs only after the whole event has been read. If reading throws, it is not
		// called.
		MonitorExitEventImpl retValue = new MonitorExitEventImpl(reader, mapInfo, id);
		if (handler != null) {
			handler.handle(retValue);
		}
		return retValue;
	}
	
	/**
	 * Constructs a monitor exit event object and hands it over to the 
	 * synchronization event handler if the last argument is not {@code null}.
	 * 
	 * @param reader resource reader object
	 * @param mapInfo mapping information object
	 * @param handler synchronization event handler
	 * @param hasCalculatedTime if the cumulated time is calculated in ticks or ns
	 * @return monitor exit event object
	 * @throws IOException if an I/O error occurs
	 */
	public static MonitorExitEventImpl read(ResourceReader reader, MappingInformation mapInfo, SynchronizationEventHandler handler, boolean hasCalculatedTime) throws IOException {
		MonitorExitEventImpl retValue = new MonitorExitEventImpl(reader, mapInfo, hasCalculatedTime);
		if (handler != null) {
			handler.handle(retValue);
		}
		return retValue;
	}
	
	private MonitorExitEventImpl(ResourceReader reader, MappingInformation mapInfo, long id) throws IOException {
		// Both constructors end with true, and write passes the same true. Keep these three calls
		// in step.
		super("monitor exit event", reader, mapInfo, false, id, true);
	}

	private MonitorExitEventImpl(ResourceReader reader, MappingInformation mapInfo, boolean hasCalculatedTime) throws IOException {
		super("monitor exit event", reader, mapInfo, hasCalculatedTime, true);
	}

	/**
	 * Gets the successor thread index.
	 * 
	 * @return successor thread index.
	 */
	@Override
	public char getSuccessorThreadIndex() {
		// Returns the base class value unchanged.
		return super.getSuccessorThreadIndex();
	}

	/**
	 * Indicates if the monitor exit event has a successor thread. A thread trying 
	 * to enter a synchronized code block via <code>monitorenter</code> is a successor
	 * thread.
	 * 
	 * @return {@code true} if a monitor exit event has a successor thread,
	 * 		   {@code false} otherwise.
	 */
	@Override
	public boolean hasSuccessorThread() {
		return super.hasSuccessorThread();
	}

	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITOR_EXIT_EVENT;
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		// Packet code 625, with the same trailing true as the constructors.
		write(writer, (short) 625, true);
	}
}
