/*
 * Reads an enable-alert response from a ResourceReader and delivers it to each alert event
 * handler. The response can also write itself back as a packet and print its response header. The
 * shared response fields are read by the ResponseImpl constructor.
 */
package com.sap.jvm.profiling.impl.alert.response;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.response.EnableAlertResponse;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class EnableAlertResponseImpl extends ResponseImpl implements
		EnableAlertResponse {
	public static EnableAlertResponseImpl read(ResourceReader reader,
			AlertEventHandler[] list) throws IOException {
		// The constructor reads from the reader first, so an IOException there propagates before
		// any handler is called.
		final EnableAlertResponseImpl retvalue = new EnableAlertResponseImpl(
				reader);
		for (AlertEventHandler handler : list) {
			handler.handle(retvalue);
		}
		return retvalue;
	}

	public EnableAlertResponseImpl(ResourceReader reader) throws IOException {
		super("enable alert trace response", reader);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// The packet is opened with type 0x041f before writeInternal adds the shared body, and
		// finalizePacket closes it afterwards; this order must be kept.
		writer.initializePacket((short) 0x041f);
		writeInternal(writer);
		writer.finalizePacket();
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.ENABLE_ALERT_RESPONSE;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}
}
