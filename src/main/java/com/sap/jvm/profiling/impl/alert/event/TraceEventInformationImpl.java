/*
 * Builds a trace information event from a ResourceReader, hands it to every handler in the given
 * array, and can then write it on to a packet writer. The two read overloads differ only in the
 * packet type code and the id they pass to the base constructor. Both go through informHandler, so
 * handlers always see the event before it is written.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.TraceEventInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class TraceEventInformationImpl extends TraceEventBaseImpl implements
		TraceEventInformation {
	public static TraceEventInformationImpl read(ResourceReader reader,
			AlertEventHandler[] handlerList, PacketResourceWriter writer,
			long id) throws IOException {
		return informHandler(handlerList, writer, new TraceEventInformationImpl(
				reader, (short) 0x02A5, id));
	}

	/**
	 * Has no id parameter: it passes -1 as the id and uses type code 0x02A4 instead of 0x02A5.
	 */
	public static TraceEventInformationImpl read(ResourceReader reader,
			AlertEventHandler[] handlerList, PacketResourceWriter writer)
			throws IOException {
		return informHandler(handlerList, writer, new TraceEventInformationImpl(
				reader, (short) 0x02A4, -1));
	}

	private static TraceEventInformationImpl informHandler(
			AlertEventHandler[] handlerList, PacketResourceWriter writer,
			TraceEventInformationImpl newObj) throws IOException {
		// Handlers run in array order. An empty array calls none, and a runtime exception from a
		// handler stops the write below.
		for (AlertEventHandler handler : handlerList) {
			handler.handle(newObj);
		}
		// A null writer means the event only goes to the handlers and is not written out.
		if (writer != null) {
			newObj.write(writer);
		}
		return newObj;
	}

	protected TraceEventInformationImpl(ResourceReader reader,
			short packageTyp, long id) throws IOException {
		super(reader, packageTyp, id);
	}

	@Override
	public String getPacketName() {

		return "trace information event";

	}

}
