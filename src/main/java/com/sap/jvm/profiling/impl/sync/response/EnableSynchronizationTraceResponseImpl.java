/*
 * Represents the response to enabling synchronization tracing. Its only payload is a thread
 * filter, kept inside a SynchronizationTraceConfiguration. Instances come only from read, which
 * decodes the response and hands it to each handler. write emits the common fields followed by the
 * filter, matching the read order, and print shows the filter, or ** when none is set.
 */
package com.sap.jvm.profiling.impl.sync.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.command.SynchronizationTraceConfiguration;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;
import com.sap.jvm.profiling.sync.response.EnableSynchronizationTraceResponse;

import java.io.IOException;

public final class EnableSynchronizationTraceResponseImpl extends ResponseImpl implements EnableSynchronizationTraceResponse 
{
    /**
     * Created per instance and filled only with the thread filter from the stream. Other
     * configuration settings keep whatever defaults SynchronizationTraceConfiguration gives them.
     */
    private final SynchronizationTraceConfiguration configuration = new SynchronizationTraceConfiguration();
    
    /**
     * Handlers see the fully decoded response, in array order. An empty array returns it
     * untouched.
     */
    public static EnableSynchronizationTraceResponseImpl read(ResourceReader reader, SynchronizationEventHandler[] handlers) throws IOException
    {
    	EnableSynchronizationTraceResponseImpl retValue = new EnableSynchronizationTraceResponseImpl(reader);
    	for(SynchronizationEventHandler handler : handlers)
    	{
    		handler.handle(retValue);
    	}
    	return retValue;
    }

    private EnableSynchronizationTraceResponseImpl(ResourceReader reader) throws IOException 
    {
        super("enable synchronization trace response", reader);
        // The filter is read after the common response fields.
        this.configuration.setThreadFilter(reader.readNewThreadFilter());
    }
    
    @Override
	public void write(PacketResourceWriter writer) throws IOException 
    {
        writer.initializePacket((short)1047);
        writeInternal(writer);
        // Writes whatever filter the configuration holds at call time, so changes made through
        // getConfiguration appear in the output.
        writer.writeNewThreadFilter(this.configuration.getThreadFilter());
        writer.finalizePacket();
    }

    @Override
	public ProfilingPacketType getType() 
    {
        return ProfilingPacketType.ENABLE_SYNCHRONIZATION_TRACE_RESPONSE;
    }

    @Override
	public SynchronizationTraceConfiguration getConfiguration() 
    {
        // Returns the live configuration object, not a copy.
        return this.configuration;
    }

    @Override
	public void print(ProfilingPrintStream stream) 
    {
        stream.printlnResponseHeader(this);
        ThreadFilter threadFilter = this.configuration.getThreadFilter();
        // A null filter prints as ** instead of calling asString.
        stream.formatln("Thread filter         : %s", threadFilter == null ? "**" : threadFilter.asString());
    }
}
