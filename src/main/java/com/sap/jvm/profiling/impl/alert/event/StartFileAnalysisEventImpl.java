/*
 * Reads a start-file-analysis alert event from a ResourceReader and returns it once every handler
 * in the array has seen it and, if a writer is present, once it has been written. The two read
 * methods differ only in the packet tag and id passed to the constructor.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StartFileAnalysisEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StartFileAnalysisEventImpl extends AlertEventBaseImpl
		implements StartFileAnalysisEvent {

	/**
	 * Tag 735 with the supplied id, one above the tag the id-less overload uses.
	 */
	public static StartFileAnalysisEventImpl read(ResourceReader r,
			AlertEventHandler[] handlers, PacketResourceWriter writer, long id)
			throws IOException {
		return informHandler(handlers, writer, new StartFileAnalysisEventImpl(
				r, (short) 735, id));
	}

	/**
	 * Tag 734 and -1 as the id.
	 */
	public static StartFileAnalysisEventImpl read(ResourceReader r,
			AlertEventHandler[] handlers, PacketResourceWriter writer) throws IOException {
		return informHandler(handlers, writer, new StartFileAnalysisEventImpl(
				r, (short) 734, -1));
	}

	private static StartFileAnalysisEventImpl informHandler(
			AlertEventHandler[] handlers, PacketResourceWriter writer,
			StartFileAnalysisEventImpl newObj) throws IOException {
		// An empty array calls no handler. A null array throws NullPointerException here, before
		// anything is written.
		for (AlertEventHandler handler : handlers)
			handler.handle(newObj);

		if (writer != null)
			newObj.write(writer);

		return newObj;
	}

	protected StartFileAnalysisEventImpl(ResourceReader r, short packetTag,
			long id) throws IOException {
		super(r, packetTag, id);
	}
	
	public String getPacketName() {
		return "start file analysis analysis event";
	}
}
