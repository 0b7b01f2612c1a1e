/*
 * Represents the response to disabling monitor slow-enter tracing, which carries no data beyond
 * the common response fields that ResponseImpl reads and writes.
 */
package com.sap.jvm.profiling.impl.sync.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.response.DisableMonitorSlowEnterTraceResponse;

import java.io.IOException;

public final class DisableMonitorSlowEnterTraceResponseImpl extends ResponseImpl implements DisableMonitorSlowEnterTraceResponse 
{
    public DisableMonitorSlowEnterTraceResponseImpl(ResourceReader reader) throws IOException 
    {
        super("disable monitor slow enter trace response", reader);
    }

    /**
     * The common response fields go between initializePacket and finalizePacket. Nothing else
     * follows because this response has no payload of its own.
     */
    public void write(PacketResourceWriter writer) throws IOException 
    {
        writer.initializePacket((short)1054);
        writeInternal(writer);
        writer.finalizePacket();
    }

    public ProfilingPacketType getType() 
    {
        return ProfilingPacketType.DISABLE_MONITOR_SLOW_ENTER_TRACE_RESPONSE;
    }

    public void print(ProfilingPrintStream stream) 
    {
        stream.printlnResponseHeader(this);
    }
}
