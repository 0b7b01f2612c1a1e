/*
 * Represents the reply to a request that turns off the profiling summary trace. It carries only
 * the common response fields that the ResponseImpl base class reads and writes, plus a fixed
 * packet type and a printout of the header alone.
 */
package com.sap.jvm.profiling.impl.summary.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.summary.response.DisableProfilingSummaryTraceResponse;

import java.io.IOException;

/**
 * Disable profiling summary trace response.
 *
 */
public final class DisableProfilingSummaryTraceResponseImpl extends ResponseImpl implements DisableProfilingSummaryTraceResponse {

	/**
	 * Constructor.
	 * 
	 * @param reader   The resource reader
	 * @throws IOException
	 */
	public DisableProfilingSummaryTraceResponseImpl(ResourceReader reader) throws IOException {
		super("disable profiling summary trace response", reader);
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.DISABLE_PROFILING_SUMMARY_TRACE_RESPONSE;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}
	
	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// The 16-bit tag goes out before the shared fields, so writeInternal must follow it and
		// not come first.
		writer.writeInt16((short) 1017);
		writeInternal(writer);
	}

}
