/*
 * Represents the reply to a disable-thread-state-sampling command and carries no data beyond the
 * ResponseImpl base fields. It is built from a ResourceReader, prints just the response header,
 * and writes itself as a framed packet whose payload is only what writeInternal emits.
 */
package com.sap.jvm.profiling.impl.thread.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.thread.response.DisableThreadStateSamplingResponse;

import java.io.IOException;

public final class DisableThreadStateSamplingResponseImpl extends ResponseImpl implements DisableThreadStateSamplingResponse
{
    public DisableThreadStateSamplingResponseImpl( final ResourceReader reader ) throws IOException
    {
        super( "disable thread state samping response", reader );
    }

    @Override
    public ProfilingPacketType getType()
    {
        return ProfilingPacketType.DISABLE_THREAD_STATE_SAMPLING_RESPONSE;
    }

    @Override
    public void print( final ProfilingPrintStream stream )
    {
        stream.printlnResponseHeader( this );
    }

    @Override
    public void write( final PacketResourceWriter writer ) throws IOException
    {
        // The framing calls must bracket writeInternal, so any extra field added later has to go
        // between writeInternal and finalizePacket, and the constructor must read it in the same
        // position.
        writer.initializePacket( (short) 1028 );
        writeInternal( writer );
        writer.finalizePacket();
    }
}
