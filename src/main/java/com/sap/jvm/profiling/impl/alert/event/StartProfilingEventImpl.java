/*
 * Creates start-profiling alert events on top of ProfilingBaseEventImpl, which receives the
 * reader, packet tag and id. Each read overload builds the event, runs it through every handler,
 * writes it if a writer exists and returns it.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StartProfilingEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StartProfilingEventImpl extends ProfilingBaseEventImpl implements
		StartProfilingEvent {

	/**
	 * Tag 686 plus the caller's id.
	 */
	public static StartProfilingEventImpl read(ResourceReader r,
			AlertEventHandler[] handlers, PacketResourceWriter writer, long id)
			throws IOException {
		return informHandler(handlers, writer, new StartProfilingEventImpl(r,
				(short) 686, id));
	}

	/**
	 * Tag 685 and id -1.
	 */
	public static StartProfilingEventImpl read(ResourceReader r,
			AlertEventHandler[] handlers, PacketResourceWriter writer)
			throws IOException {
		return informHandler(handlers, writer, new StartProfilingEventImpl(r,
				(short) 685, -1));
	}

	private static StartProfilingEventImpl informHandler(
			AlertEventHandler[] handlers, PacketResourceWriter writer,
			StartProfilingEventImpl newObj) throws IOException {
		for (AlertEventHandler handler : handlers)
			handler.handle(newObj);

		// Handling precedes writing, so a handler exception leaves the event unwritten and reaches
		// the caller.
		if (writer != null)
			newObj.write(writer);

		return newObj;
	}

	protected StartProfilingEventImpl(ResourceReader r, short packetTag,
			long id) throws IOException {
		super(r, packetTag, id);
	}

	public String getPacketName() {
		return "start profiling event";
	}

}
