/*
 * Builds a trace warning event from a ResourceReader, hands it to every handler in array order,
 * then writes it out if a writer is given. Both read overloads go through informHandler, so
 * handlers always see the event before it is written.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.TraceEventWarning;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class TraceEventWarningImpl extends TraceEventBaseImpl implements
		TraceEventWarning {
	public static TraceEventWarningImpl read(ResourceReader reader,
			AlertEventHandler[] handlerList, PacketResourceWriter writer,
			long id) throws IOException {
		return informHandler(handlerList, writer, new TraceEventWarningImpl(
				reader, (short) 0x02A7, id));
	}

	/**
	 * Has no id parameter: it passes -1 as the id and uses type code 0x02A6 rather than the 0x02A7
	 * of the overload above.
	 */
	public static TraceEventWarningImpl read(ResourceReader reader,
			AlertEventHandler[] handlerList, PacketResourceWriter writer)
			throws IOException {
		return informHandler(handlerList, writer, new TraceEventWarningImpl(
				reader, (short) 0x02A6, -1));
	}

	private static TraceEventWarningImpl informHandler(
			AlertEventHandler[] handlerList, PacketResourceWriter writer,
			TraceEventWarningImpl newObj) throws IOException {
		for (AlertEventHandler handler : handlerList) {
			handler.handle(newObj);
		}
		// With a null writer, the event goes only to the handlers.
		if (writer != null) {
			newObj.write(writer);
		}
		return newObj;
	}

	protected TraceEventWarningImpl(ResourceReader reader, short packageTyp,
			long id) throws IOException {
		super(reader, packageTyp, id);
	}

	@Override
	public String getPacketName() {
		return "trace warning event";
	}

}
