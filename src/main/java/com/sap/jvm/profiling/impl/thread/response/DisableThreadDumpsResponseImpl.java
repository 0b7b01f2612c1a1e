/*
 * Represents the reply to a disable-thread-dumps command. The ResponseImpl constructor fills it
 * from a ResourceReader, and this class reads nothing further. It reports its packet type, prints
 * only the shared response header, and writes a packet whose whole payload comes from
 * writeInternal.
 */
package com.sap.jvm.profiling.impl.thread.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.thread.response.DisableThreadDumpsResponse;

import java.io.IOException;

public final class DisableThreadDumpsResponseImpl extends ResponseImpl implements DisableThreadDumpsResponse
{
    public DisableThreadDumpsResponseImpl( final ResourceReader reader ) throws IOException
    {
        super( "Disable thread dumps task response", reader );
    }

    @Override
    public ProfilingPacketType getType()
    {
        return ProfilingPacketType.DISABLE_THREAD_DUMPS_RESPONSE;
    }

    @Override
    public void print( final ProfilingPrintStream stream )
    {
        stream.printlnResponseHeader( this );
    }

    @Override
    public void write( final PacketResourceWriter writer ) throws IOException
    {
        // initializePacket and finalizePacket frame the packet around the base fields, which
        // mirrors the constructor reading only what super reads.
        writer.initializePacket( (short) 1070 );
        writeInternal( writer );
        writer.finalizePacket();
    }
}
