/*
 * Decodes the reply to enabling the monitoring board trace, passes it to the handlers, and can
 * print or re-encode it; the reply holds an onlyFirst flag and two intervals. The constructor
 * reads the boolean and then, only if more data follows, the two intervals. write emits the same
 * fields in the same order and always includes both intervals.
 */
package com.sap.jvm.profiling.impl.monitoring.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.monitoring.event.MonitoringEventHandler;
import com.sap.jvm.profiling.monitoring.response.EnableMonitoringBoardTraceResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class EnableMonitoringBoardTraceResponseImpl extends ResponseImpl implements EnableMonitoringBoardTraceResponse {

	private final boolean onlyFirst;
	private final int fullInterval;
	private final int updateInterval;

	public static EnableMonitoringBoardTraceResponseImpl read(final ResourceReader reader, final MonitoringEventHandler[] handlers) throws IOException {
		final EnableMonitoringBoardTraceResponseImpl retValue = new EnableMonitoringBoardTraceResponseImpl(reader);
		for (MonitoringEventHandler handler : handlers) {
			handler.handle(retValue);
		}
		return retValue;
	}

	private EnableMonitoringBoardTraceResponseImpl(final ResourceReader reader) throws IOException {
		super("enable monitoring board trace response", reader);
		onlyFirst = reader.readBoolean();
		// When the packet ends after the flag, the intervals fall back to the defaults. For
		// example, a packet with only the common fields and true yields onlyFirst true,
		// fullInterval 0 and updateInterval 60000.
		if (reader.hasNext()) {
			this.fullInterval = reader.readInt32();
			this.updateInterval = reader.readInt32();
		}
		else {
			this.fullInterval = 0;
			this.updateInterval = 60 * 1000; // default: 1 min
		}
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.ENABLE_MONITORING_BOARD_TRACE_RESPONSE;
	}

	@Override
	public void print(final ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
		stream.formatln("onlyFirst      : %s", this.onlyFirst());
		stream.formatln("fullInterval   : %s", this.getFullInterval() );
		stream.formatln("updateInterval : %s", this.getUpdateInterval());
	}

	@Override
	public boolean onlyFirst() {
		return onlyFirst;
	}
	@Override
	public void write(final PacketResourceWriter writer) throws IOException {
		// Both intervals are written even when they came from the defaults, so reading this output
		// again takes the hasNext branch and gets the same values back.
		writer.initializePacket((short) 1066);
		writeInternal(writer);
		writer.writeBoolean(onlyFirst);
		writer.writeInt32(this.fullInterval);
		writer.writeInt32(this.updateInterval);
		writer.finalizePacket();
	}

	@Override
	public int getFullInterval() {
		return this.fullInterval;
	}

	@Override
	public int getUpdateInterval() {
		return this.updateInterval;
	}
}
