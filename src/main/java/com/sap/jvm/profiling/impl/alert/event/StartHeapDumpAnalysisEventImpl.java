/*
 * Turns data from a ResourceReader into a start-heap-dump-analysis alert event, notifies each
 * given handler of it and optionally writes it to a PacketResourceWriter. Reading happens in the
 * constructor through the base class, so notification and writing begin only after the event has
 * been constructed.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StartHeapDumpAnalysisEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StartHeapDumpAnalysisEventImpl extends AlertEventBaseImpl
		implements StartHeapDumpAnalysisEvent {

	/**
	 * Tag 747 plus the caller's id. The id-less overload below uses 746 and -1.
	 */
	public static StartHeapDumpAnalysisEventImpl read(ResourceReader r,
			AlertEventHandler[] handlers, PacketResourceWriter writer, long id)
			throws IOException {
		return informHandler(handlers, writer, new StartHeapDumpAnalysisEventImpl(
				r, (short) 747, id));
	}

	public static StartHeapDumpAnalysisEventImpl read(ResourceReader r,
			AlertEventHandler[] handlers, PacketResourceWriter writer) throws IOException {
		return informHandler(handlers, writer, new StartHeapDumpAnalysisEventImpl(
				r, (short) 746, -1));
	}

	private static StartHeapDumpAnalysisEventImpl informHandler(
			AlertEventHandler[] handlers, PacketResourceWriter writer,
			StartHeapDumpAnalysisEventImpl newObj) throws IOException {
		for (AlertEventHandler handler : handlers)
			handler.handle(newObj);

		// With a null writer the event is still handled and returned, just not written.
		if (writer != null)
			newObj.write(writer);

		return newObj;
	}

	protected StartHeapDumpAnalysisEventImpl(ResourceReader r, short packetTag,
			long id) throws IOException {
		super(r, packetTag, id);
	}
	
	/**
	 * Same fixed name for this packet type whichever of the two tags built it.
	 */
	public String getPacketName() {
		return "start heap dump analysis event";
	}

}
