/*
 * Represents the reply to an enable-thread-dumps command, carrying a thread dump configuration
 * made of a dump count, a period and a delay. read builds the object from a ResourceReader and
 * then hands the finished response to each handler in array order. write emits the base fields
 * followed by the same three values in the order the constructor reads them, so a written packet
 * decodes back to an equal configuration. print shows the values, with period and delay labelled
 * as milliseconds.
 */
package com.sap.jvm.profiling.impl.thread.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;
import com.sap.jvm.profiling.thread.event.ThreadDumpEventHandler;
import com.sap.jvm.profiling.thread.response.EnableThreadDumpsResponse;

import java.io.IOException;

public final class EnableThreadDumpsResponseImpl extends ResponseImpl implements EnableThreadDumpsResponse
{
    public ThreadDumpConfiguration threadDumpConfiguration;

    /**
     * Private, so instances come only from read, which also notifies the handlers. After super
     * consumes the base fields, the constructor reads an int32 count, then an int64 period, then
     * an int64 delay.
     */
    private EnableThreadDumpsResponseImpl( final ResourceReader reader ) throws IOException
    {
        super( "enable thread dumps trace response", reader );

        this.threadDumpConfiguration = new ThreadDumpConfiguration();
        this.threadDumpConfiguration.setNumThreadDumps( reader.readInt32() );
        this.threadDumpConfiguration.setPeriod( reader.readInt64() );
        this.threadDumpConfiguration.setDelay( reader.readInt64() );
    }

    public static EnableThreadDumpsResponseImpl read( final ResourceReader reader, final MappingInformation mapInfo,
                                                      final ThreadDumpEventHandler [] handlers ) throws IOException
    {
        // The response is fully decoded before any handler sees it. An empty handlers array simply
        // returns it.
        final EnableThreadDumpsResponseImpl response = new EnableThreadDumpsResponseImpl( reader );

        for( ThreadDumpEventHandler handler : handlers )
        {
            handler.handle( response );
        }

        return response;
    }

    @Override
    public ProfilingPacketType getType()
    {
        return ProfilingPacketType.ENABLE_THREAD_DUMPS_RESPONSE;
    }

    @Override
    public void print( final ProfilingPrintStream stream )
    {
        stream.printlnResponseHeader( this );
        // The primitives are boxed explicitly because formatln takes varargs objects.
        stream.formatln( "number = %d, period = %d [ms], delay = %d [ms]",
                         Integer.valueOf( this.threadDumpConfiguration.getNumThreadDumps() ),
                         Long.valueOf( this.threadDumpConfiguration.getPeriod() ),
                         Long.valueOf( this.threadDumpConfiguration.getDelay() ) );
    }

    @Override
    public void write( final PacketResourceWriter writer ) throws IOException
    {
        writer.initializePacket( (short) 1069 );
        writeInternal( writer );
        // The order here must match the constructor: int32 count, int64 period, int64 delay. If
        // one side changes without the other, every later field is misread.
        writer.writeInt32( this.threadDumpConfiguration.getNumThreadDumps() );
        writer.writeInt64( this.threadDumpConfiguration.getPeriod() );
        writer.writeInt64( this.threadDumpConfiguration.getDelay() );
        writer.finalizePacket();
    }

    @Override
    public ThreadDumpConfiguration getConfiguration() {
    	// Returns the held object itself, so changes made through its setters show up in later
    	// print and write calls.
    	return threadDumpConfiguration;
	}
}
