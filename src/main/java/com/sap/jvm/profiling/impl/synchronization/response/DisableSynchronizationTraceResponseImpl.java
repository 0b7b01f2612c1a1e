/*
 * Response to turning off synchronization tracing, with no fields of its own. Instances come only
 * from the static read method, because the constructor is private. read decodes the base response
 * and, when a SynchronizationEventHandler is given, passes the new object to it before returning
 * it.
 */
package com.sap.jvm.profiling.impl.synchronization.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.SynchronizationEventHandler;
import com.sap.jvm.profiling.synchronization.response.DisableSynchronizationTraceResponse;

import java.io.IOException;

public final class DisableSynchronizationTraceResponseImpl extends ResponseImpl implements
		DisableSynchronizationTraceResponse {
	
	/**
	 * Reads the response and passes it to the handler, if one is given.
	 */
	public static DisableSynchronizationTraceResponseImpl read(ResourceReader reader, SynchronizationEventHandler syncEventHandler)
			throws IOException {
		DisableSynchronizationTraceResponseImpl retValue = new DisableSynchronizationTraceResponseImpl(reader);
		// A null handler is allowed: the response is still read and returned, just not passed to
		// any handler.
		if (syncEventHandler != null) {
			syncEventHandler.handle(retValue);
		}
		return retValue;
	}



	private DisableSynchronizationTraceResponseImpl(ResourceReader reader)
			throws IOException {
		super("disable synchronization trace response", reader);
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		// Uses type code 1048; the payload is only the base response fields that writeInternal
		// writes.
		writer.initializePacket((short) 1048);
		writeInternal(writer);
		writer.finalizePacket();
	}

	public ProfilingPacketType getType() {
		return ProfilingPacketType.DISABLE_SYNCHRONIZATION_TRACE_RESPONSE;
	}

	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}
}
