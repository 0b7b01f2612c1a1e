/*
 * Decodes the response to disabling object death tracing, which carries only the common header
 * read by ResponseImpl. There is no static read factory, so the public constructor is the entry
 * point and no event handler is notified here. write re-encodes the header.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.memory.response.DisableObjectDeathTraceResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of the {@link DisableObjectDeathTraceResponse} interface.
 * 
 */
public final class DisableObjectDeathTraceResponseImpl extends ResponseImpl implements DisableObjectDeathTraceResponse {

    public DisableObjectDeathTraceResponseImpl(ResourceReader reader) throws IOException {
        super("disable object death trace response", reader);
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.DISABLE_OBJECT_DEATH_TRACE_RESPONSE;
    }

    @Override
    public void print(ProfilingPrintStream ps) {
        ps.printlnResponseHeader(this);
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // The packet body is just the base header written by writeInternal.
        writer.initializePacket((short) 1021);
        super.writeInternal(writer);
        writer.finalizePacket();
    }

}
