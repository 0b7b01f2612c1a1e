/*
 * Represents the reply to an enable-thread-state-sampling command, which has no payload of its
 * own. The ResponseImpl constructor reads the base fields from a ResourceReader. print outputs
 * only the response header, and write frames the base fields from writeInternal as one packet.
 */
package com.sap.jvm.profiling.impl.thread.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.thread.response.EnableThreadStateSamplingResponse;

import java.io.IOException;

public final class EnableThreadStateSamplingResponseImpl extends ResponseImpl implements EnableThreadStateSamplingResponse
{
    public EnableThreadStateSamplingResponseImpl( final ResourceReader reader ) throws IOException
    {
        super( "enable thread state sampling response", reader );
    }

    @Override
    public ProfilingPacketType getType()
    {
        return ProfilingPacketType.ENABLE_THREAD_STATE_SAMPLING_RESPONSE;
    }

    @Override
    public void print( final ProfilingPrintStream stream )
    {
        stream.printlnResponseHeader( this );
    }

    @Override
    public void write( final PacketResourceWriter writer ) throws IOException
    {
        // The payload is only the base fields, matching the constructor, which reads nothing
        // beyond super.
        writer.initializePacket( (short) 1027 );
        writeInternal( writer );
        writer.finalizePacket();
    }
}
