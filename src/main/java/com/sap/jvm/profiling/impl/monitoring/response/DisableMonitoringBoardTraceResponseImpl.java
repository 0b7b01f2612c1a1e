/*
 * Decodes the reply to a request that turns off the monitoring board trace, passes it to the
 * registered handlers, and can print or re-encode it. The packet holds nothing beyond the common
 * response fields, so printing emits only the header, and writing puts writeInternal between the
 * start and the end of the packet.
 */
package com.sap.jvm.profiling.impl.monitoring.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.monitoring.event.MonitoringEventHandler;
import com.sap.jvm.profiling.monitoring.response.DisableMonitoringBoardTraceResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class DisableMonitoringBoardTraceResponseImpl extends ResponseImpl implements DisableMonitoringBoardTraceResponse {

	/**
	 * Builds the response from the reader, then passes it to each handler in array order before
	 * returning it; an empty array notifies no one.
	 */
	public static DisableMonitoringBoardTraceResponseImpl read(final ResourceReader reader, final MonitoringEventHandler[] handlers) throws IOException {
		final DisableMonitoringBoardTraceResponseImpl retValue = new DisableMonitoringBoardTraceResponseImpl(reader);
		for (MonitoringEventHandler handler : handlers) {
			handler.handle(retValue);
		}
		return retValue;
	}

	private DisableMonitoringBoardTraceResponseImpl(final ResourceReader reader) throws IOException {
		super("disable monitoring board trace response", reader);
	}


	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.DISABLE_MONITORING_BOARD_TRACE_RESPONSE;
	}

	@Override
	public void print(final ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}

	@Override
	public void write(final PacketResourceWriter writer) throws IOException {
		// finalizePacket has to come after the body writes, and the common fields go between the
		// two calls.
		writer.initializePacket((short) 1067);
		writeInternal(writer);
		writer.finalizePacket();
	}
}
