/*
 * Response to turning on synchronization tracing, carrying the thread filter the trace runs with.
 * As with the disable response, the private constructor forces creation through read, which can
 * also pass the object to a SynchronizationEventHandler. After the base fields, the stream holds
 * only the thread filter, so the configuration is a new SynchronizationTraceConfiguration with
 * just that filter set.
 */
package com.sap.jvm.profiling.impl.synchronization.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.command.SynchronizationTraceConfiguration;
import com.sap.jvm.profiling.synchronization.event.SynchronizationEventHandler;
import com.sap.jvm.profiling.synchronization.response.EnableSynchronizationTraceResponse;

import java.io.IOException;

public final class EnableSynchronizationTraceResponseImpl extends ResponseImpl implements
		EnableSynchronizationTraceResponse {
	
	private final SynchronizationTraceConfiguration configuration;
	
	/**
	 * Reads the response and passes it to the handler, if one is given.
	 */
	public static EnableSynchronizationTraceResponseImpl read(ResourceReader reader, SynchronizationEventHandler syncEventHandler)
			throws IOException {
		EnableSynchronizationTraceResponseImpl retValue = new EnableSynchronizationTraceResponseImpl(reader);
		if (syncEventHandler != null) {
			syncEventHandler.handle(retValue);
		}
		return retValue;
	}
	private  EnableSynchronizationTraceResponseImpl(ResourceReader reader) throws IOException {
		super("enable synchronization trace response", reader);
		// Only the thread filter is taken from the stream; any other settings of the configuration
		// stay as a new instance has them.
		this.configuration = new SynchronizationTraceConfiguration();
		this.configuration.setThreadFilter(reader.readNewThreadFilter());
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.initializePacket((short) 1047);
		writeInternal(writer);
		writer.writeNewThreadFilter(this.configuration.getThreadFilter());
		writer.finalizePacket();
	}

	public ProfilingPacketType getType() {
		return ProfilingPacketType.ENABLE_SYNCHRONIZATION_TRACE_RESPONSE;
	}

	/**
	 * @return the configuration
	 */
	public SynchronizationTraceConfiguration getConfiguration() {
		// Returns the held instance, not a copy, so setting a new thread filter on it changes what
		// write and print use afterwards.
		return this.configuration;
	}

	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
		ThreadFilter threadFilter = this.configuration.getThreadFilter();
		// A null filter is printed as "**".
		stream.formatln("Thread filter         : %s",
				threadFilter == null ? "**" : threadFilter.asString());
	}

}
