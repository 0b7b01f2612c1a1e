/*
 * Represents the response to enabling monitoring board tracing, carrying an onlyFirst flag read
 * from the packet. The static read parses it and passes it to each handler in order. write
 * rebuilds the packet using the same field order.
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

public class EnableMonitoringBoardTraceResponseImpl
	extends ResponseImpl
	implements EnableMonitoringBoardTraceResponse{

	private final boolean onlyFirst;
	
	public static EnableMonitoringBoardTraceResponseImpl read(ResourceReader reader, MonitoringEventHandler[] handlers)
		throws IOException {
		EnableMonitoringBoardTraceResponseImpl retValue = new EnableMonitoringBoardTraceResponseImpl(reader);
		for(MonitoringEventHandler handler : handlers) {
			handler.handle(retValue);
		}
		return retValue;
	}
	
	private EnableMonitoringBoardTraceResponseImpl(ResourceReader reader) throws IOException {
		// The base class consumes the shared response fields first, so the flag can only be read
		// after super returns.
		super("enable monitoring board trace response", reader);
		
		this.onlyFirst = reader.readBoolean();
	}
	
	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.ENABLE_MONITORING_BOARD_TRACE_RESPONSE;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
		stream.formatln("onlyFirst  : %s", onlyFirst());
	}

	@Override
	public boolean onlyFirst() {
		return this.onlyFirst;
	}

	@Override
	public void write(PacketResourceWriter writer)
		throws IOException {
		writer.initializePacket((short) 0x42a);
		
		// Base fields are written before the flag, mirroring the constructor's read order.
		writeInternal(writer);
		
		writer.writeBoolean(this.onlyFirst);
		
		writer.finalizePacket();
	}
}
