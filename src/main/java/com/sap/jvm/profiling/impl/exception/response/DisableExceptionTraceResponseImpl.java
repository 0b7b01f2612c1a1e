/*
 * Response to the disable exception-trace command, carrying no fields beyond what its ResponseImpl
 * base holds. read builds it from a ResourceReader and passes it to each handler in order. write
 * places the base's writeInternal output between initializePacket, called with a fixed short
 * value, and finalizePacket. print emits only the response header.
 */
package com.sap.jvm.profiling.impl.exception.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.exception.event.ExceptionEventHandler;
import com.sap.jvm.profiling.exception.response.DisableExceptionTraceResponse;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class DisableExceptionTraceResponseImpl extends ResponseImpl implements DisableExceptionTraceResponse {
	
	public static DisableExceptionTraceResponseImpl read(ResourceReader reader, ExceptionEventHandler[] handlers) throws IOException {
		DisableExceptionTraceResponseImpl retValue = new DisableExceptionTraceResponseImpl(reader);
		for(ExceptionEventHandler handler: handlers) {
			handler.handle(retValue);
		}
		return retValue;
	}
	
	private DisableExceptionTraceResponseImpl(ResourceReader reader) throws IOException {
		// The display name and the reader go to the base constructor, and nothing further is read
		// here.
		super("disable exception trace response", reader);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short)0x041c);
		writeInternal(writer);
		writer.finalizePacket();
	}
	
	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.DISABLE_EXCEPTION_TRACE_RESPONSE;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}	
}
