/*
 * Response to turning on slow-enter tracing of monitors. It adds one flag after the ResponseImpl
 * fields that tells whether stack traces are included. The constructor reads the flag after super
 * has read the base fields, and write emits it after writeInternal, so both keep the same order.
 */
package com.sap.jvm.profiling.impl.synchronization.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.response.EnableMonitorSlowEnterTraceResponse;

import java.io.IOException;

public final class EnableMonitorSlowEnterTraceResponseImpl extends
		ResponseImpl implements EnableMonitorSlowEnterTraceResponse {
	
	private final boolean includeStackTrace;
	
	/**
	 * @param reader
	 * @throws IOException
	 */
	public EnableMonitorSlowEnterTraceResponseImpl(ResourceReader reader) throws IOException {
		super("enable monitor slow enter trace response", reader);
		// Must come after super so that the boolean is taken from the stream after the base
		// response fields.
		this.includeStackTrace = reader.readBoolean();
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.initializePacket((short) 1053);
		writeInternal(writer);
		// Written last inside the packet, at the same position where the constructor reads it.
		writer.writeBoolean(this.includeStackTrace);
		writer.finalizePacket();
	}

	public ProfilingPacketType getType() {
		return ProfilingPacketType.ENABLE_MONITOR_SLOW_ENTER_TRACE_RESPONSE;
	}

	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
		stream.println("inlcude stack trace : " + this.includeStackTrace);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.synchronization.response.EnableMonitorSlowEnterTraceResponse#includesStackTraces()
	 */
	public boolean includesStackTraces() {
		return this.includeStackTrace;
	}
}
