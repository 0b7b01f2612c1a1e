/*
 * Represents the response to enabling monitor slow-enter tracing. After the common response fields
 * it adds one boolean that tells whether stack traces are included.
 */
package com.sap.jvm.profiling.impl.sync.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.response.EnableMonitorSlowEnterTraceResponse;

import java.io.IOException;

public final class EnableMonitorSlowEnterTraceResponseImpl extends ResponseImpl implements EnableMonitorSlowEnterTraceResponse 
{
    private final boolean includeStackTrace;

    /**
     * The flag follows the common fields that the ResponseImpl constructor reads, and write emits
     * it in that same position.
     */
    public EnableMonitorSlowEnterTraceResponseImpl(ResourceReader reader) throws IOException 
    {
        super("enable monitor slow enter trace response", reader);
        this.includeStackTrace = reader.readBoolean();
    }

    @Override
	public void write(PacketResourceWriter writer) throws IOException 
    {
        writer.initializePacket((short)1053);
        writeInternal(writer);
        // Must stay after writeInternal to mirror the constructor's read order.
        writer.writeBoolean(this.includeStackTrace);
        writer.finalizePacket();
    }

    @Override
	public ProfilingPacketType getType() 
    {
        return ProfilingPacketType.ENABLE_MONITOR_SLOW_ENTER_TRACE_RESPONSE;
    }

    @Override
	public void print(ProfilingPrintStream stream) 
    {
        stream.printlnResponseHeader(this);
        stream.println("inlcude stack trace : " + this.includeStackTrace);
    }

	@Override
	public boolean includesStackTraces() 
	{
		return this.includeStackTrace;
	}
}
