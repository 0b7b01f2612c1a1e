/*
 * Produces start-method-parameter-analysis alert events. A protected constructor reads the event
 * through AlertEventBaseImpl, and the public read overloads create one, pass it to informHandler
 * and return it. informHandler fixes the order: handler notification first, optional writing
 * second.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StartMethodParameterAnalysisEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StartMethodParameterAnalysisEventImpl extends AlertEventBaseImpl
		implements StartMethodParameterAnalysisEvent {

	/**
	 * Id-carrying form, tag 723.
	 */
	public static StartMethodParameterAnalysisEventImpl read(ResourceReader r,
			AlertEventHandler[] handlers, PacketResourceWriter writer, long id)
			throws IOException {
		return informHandler(handlers, writer,
				new StartMethodParameterAnalysisEventImpl(r, (short) 723, id));
	}

	/**
	 * Form without an id: tag 722 and id -1, so callers pick the tag by choosing the overload.
	 */
	public static StartMethodParameterAnalysisEventImpl read(ResourceReader r,
			AlertEventHandler[] handlers, PacketResourceWriter writer) throws IOException {
		return informHandler(handlers, writer,
				new StartMethodParameterAnalysisEventImpl(r, (short) 722, -1));
	}

	private static StartMethodParameterAnalysisEventImpl informHandler(
			AlertEventHandler[] handlers, PacketResourceWriter writer,
			StartMethodParameterAnalysisEventImpl newObj) throws IOException {
		// Handlers are called in array order with the same object. An empty array skips straight
		// to the write step.
		for (AlertEventHandler handler : handlers)
			handler.handle(newObj);

		if (writer != null)
			newObj.write(writer);

		return newObj;
	}

	protected StartMethodParameterAnalysisEventImpl(ResourceReader r,
			short packetTag, long id) throws IOException {
		super(r, packetTag, id);
	}
	
	public String getPacketName() {
		return "start method parameter analysis event";
	}

}
