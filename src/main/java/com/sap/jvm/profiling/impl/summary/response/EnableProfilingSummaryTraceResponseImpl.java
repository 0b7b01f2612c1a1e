/*
 * Represents the reply to a request that turns on the profiling summary trace, recording which
 * class statistics were enabled. The constructor reads the base response fields, then two flags,
 * and rebuilds them into a ProfilingSummaryConfiguration. The write method emits the tag, the base
 * fields and the same two flags in the same order, so a written packet reads back with the same
 * flag values.
 */
package com.sap.jvm.profiling.impl.summary.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.summary.command.ProfilingSummaryConfiguration;
import com.sap.jvm.profiling.summary.response.EnableProfilingSummaryTraceResponse;

import java.io.IOException;

/**
 * Enable profiling summary trace response.
 *
 */
public final class EnableProfilingSummaryTraceResponseImpl extends ResponseImpl implements EnableProfilingSummaryTraceResponse {

	private final ProfilingSummaryConfiguration config;
		
	/**
	 * Constructor.
	 * 
	 * @param reader The resource reader.
	 * @throws IOException                if the resource read operation fails.
	 */
	public EnableProfilingSummaryTraceResponseImpl(final ResourceReader reader) throws IOException {
		super("enable profiling summary trace response", reader);
		// The live-objects flag comes before the dead-objects flag in the stream; swapping these
		// two reads would cross the settings.
		final boolean enableClassStatisticForLiveObjects = reader.readBoolean();
		final boolean enableClassStatisticForDeadObjects = reader.readBoolean();
		config = new ProfilingSummaryConfiguration();
		// Only flags read as true are switched on; a false flag leaves that setting as the new
		// configuration starts out.
		if (enableClassStatisticForLiveObjects) {
			config.enableClassStatisticForLiveObjects();
		}
		if (enableClassStatisticForDeadObjects) {
			config.enableClassStatisticForDeadObjects();
		}
	}
	
	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.ENABLE_PROFILING_SUMMARY_TRACE_RESPONSE;
	}
	
	@Override
	public void print(final ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}
	
	@Override
	public ProfilingSummaryConfiguration getConfiguration() {
		return config;
	}
	
	@Override
	public void write(final PacketResourceWriter writer) throws IOException {
		writer.writeInt16((short)1016);
		writeInternal(writer);
		writer.writeBoolean(config.isClassStatisticForLiveObjectsEnabled());
		writer.writeBoolean(config.isClassStatisticForDeadObjectsEnabled());
	}
}
