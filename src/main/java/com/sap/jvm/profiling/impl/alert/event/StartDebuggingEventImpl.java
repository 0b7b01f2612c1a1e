/*
 * Builds start-debugging alert events from a ResourceReader, passes each new event to every
 * handler in the given array, then writes it to the PacketResourceWriter when one is given. Both
 * read overloads funnel into informHandler and differ only in the packet tag and id given to the
 * constructor.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StartDebuggingEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StartDebuggingEventImpl extends DebuggingBaseEventImpl implements
		StartDebuggingEvent {

	/**
	 * Uses tag 690 and the caller's id, one above the tag the overload without an id uses.
	 */
	public static StartDebuggingEventImpl read(ResourceReader r,
			AlertEventHandler[] handlers, PacketResourceWriter writer, long id)
			throws IOException {
		return informHandler(handlers, writer, new StartDebuggingEventImpl(r,
				(short) 690, id));
	}

	/**
	 * Uses tag 689 with -1 as the id.
	 */
	public static StartDebuggingEventImpl read(ResourceReader r,
			AlertEventHandler[] handlers, PacketResourceWriter writer)
			throws IOException {
		return informHandler(handlers, writer, new StartDebuggingEventImpl(r,
				(short) 689, -1));
	}

	private static StartDebuggingEventImpl informHandler(
			AlertEventHandler[] handlers, PacketResourceWriter writer,
			StartDebuggingEventImpl newObj) throws IOException {
		for (AlertEventHandler handler : handlers)
			handler.handle(newObj);

		// Handlers run before the write, so an exception from a handler skips the write. With a
		// null writer the event is only handled and returned.
		if (writer != null)
			newObj.write(writer);

		return newObj;
	}

	protected StartDebuggingEventImpl(ResourceReader r, short packetTag, long id)
			throws IOException {
		super(r, packetTag, id);
	}

	public String getPacketName() {
		return "start debugging event";
	}
}
