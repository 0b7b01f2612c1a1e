/*
 * Creates start-garbage-collection-analysis alert events from a ResourceReader; the constructor
 * hands the reader, packet tag and id to AlertEventBaseImpl. Each read overload then passes the
 * new object through informHandler, which notifies the handlers in array order, writes the event
 * if a writer was passed and returns it.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StartGarbageCollectionAnalysisEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StartGarbageCollectionAnalysisEventImpl extends
		AlertEventBaseImpl implements StartGarbageCollectionAnalysisEvent {

	/**
	 * Variant carrying an id, tagged 743.
	 */
	public static StartGarbageCollectionAnalysisEventImpl read(ResourceReader r,
			AlertEventHandler[] handlers, PacketResourceWriter writer, long id)
			throws IOException {
		return informHandler(handlers, writer,
				new StartGarbageCollectionAnalysisEventImpl(r, (short) 743, id));
	}

	/**
	 * Variant without an id argument: tag 742 and id -1.
	 */
	public static StartGarbageCollectionAnalysisEventImpl read(ResourceReader r,
			AlertEventHandler[] handlers, PacketResourceWriter writer) throws IOException {
		return informHandler(handlers, writer,
				new StartGarbageCollectionAnalysisEventImpl(r, (short) 742, -1));
	}

	private static StartGarbageCollectionAnalysisEventImpl informHandler(
			AlertEventHandler[] handlers, PacketResourceWriter writer,
			StartGarbageCollectionAnalysisEventImpl newObj) throws IOException {
		for (AlertEventHandler handler : handlers)
			handler.handle(newObj);

		// Writing comes after handling, so an IOException or runtime exception from a handler
		// leaves the event unwritten.
		if (writer != null)
			newObj.write(writer);

		return newObj;
	}

	protected StartGarbageCollectionAnalysisEventImpl(ResourceReader r,
			short packetTag, long id) throws IOException {
		super(r, packetTag, id);
	}
	
	public String getPacketName() {
		return "start garbage collection analysis event";
	}

}
