/*
 * Builds start-performance-hotspot-analysis alert events from a ResourceReader and routes each
 * through informHandler, which notifies the handlers, writes the event when a writer is given and
 * returns it. The constructor is protected, so code outside this package and its subclasses
 * obtains events through the read overloads.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StartPerformanceHotspotAnalysisEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StartPerformanceHotspotAnalysisEventImpl extends
		AlertEventBaseImpl implements StartPerformanceHotspotAnalysisEvent {

	/**
	 * Tag 719 with the supplied id.
	 */
	public static StartPerformanceHotspotAnalysisEventImpl read(ResourceReader r,
			AlertEventHandler[] handlers, PacketResourceWriter writer, long id)
			throws IOException {
		return informHandler(handlers, writer,
				new StartPerformanceHotspotAnalysisEventImpl(r, (short) 719,
						id));
	}

	/**
	 * Tag 718 with id -1.
	 */
	public static StartPerformanceHotspotAnalysisEventImpl read(ResourceReader r,
			AlertEventHandler[] handlers, PacketResourceWriter writer) throws IOException {
		return informHandler(handlers, writer,
				new StartPerformanceHotspotAnalysisEventImpl(r, (short) 718, -1));
	}

	private static StartPerformanceHotspotAnalysisEventImpl informHandler(
			AlertEventHandler[] handlers, PacketResourceWriter writer,
			StartPerformanceHotspotAnalysisEventImpl newObj) throws IOException {
		// Every handler receives the same instance, in array order.
		for (AlertEventHandler handler : handlers)
			handler.handle(newObj);

		// Skipping the write when the writer is null lets callers notify handlers without
		// producing output.
		if (writer != null)
			newObj.write(writer);

		return newObj;
	}

	protected StartPerformanceHotspotAnalysisEventImpl(ResourceReader r,
			short packetTag, long id) throws IOException {
		super(r, packetTag, id);
	}
	
	public String getPacketName() {
		return "start performance hotspot analysis event";
	}

}
