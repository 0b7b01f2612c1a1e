/*
 * Reads a start-network-IO-analysis alert event, hands it to each handler, writes it when a writer
 * is supplied and returns the same instance. Both overloads share this one pipeline; only the tag
 * and id given to the constructor differ.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StartNetworkIoAnalysisEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StartNetworkIoAnalysisEventImpl extends AlertEventBaseImpl
		implements StartNetworkIoAnalysisEvent {

	public static StartNetworkIoAnalysisEventImpl read(ResourceReader r,
			AlertEventHandler[] handlers, PacketResourceWriter writer, long id)
			throws IOException {
		// Tag 739 with the caller's id.
		return informHandler(handlers, writer, new StartNetworkIoAnalysisEventImpl(
				r, (short) 739, id));
	}

	public static StartNetworkIoAnalysisEventImpl read(ResourceReader r,
			AlertEventHandler[] handlers, PacketResourceWriter writer) throws IOException {
		// Tag 738, and -1 as the id because this overload takes no id parameter.
		return informHandler(handlers, writer, new StartNetworkIoAnalysisEventImpl(
				r, (short) 738, -1));
	}

	private static StartNetworkIoAnalysisEventImpl informHandler(
			AlertEventHandler[] handlers, PacketResourceWriter writer,
			StartNetworkIoAnalysisEventImpl newObj) throws IOException {
		// A null handlers array throws NullPointerException before the write.
		for (AlertEventHandler handler : handlers)
			handler.handle(newObj);

		// Any IOException from the write propagates to the caller of read.
		if (writer != null)
			newObj.write(writer);

		return newObj;
	}

	protected StartNetworkIoAnalysisEventImpl(ResourceReader r, short packetTag,
			long id) throws IOException {
		super(r, packetTag, id);
	}
	
	public String getPacketName() {
		return "start network IO analysis event";
	}

}
