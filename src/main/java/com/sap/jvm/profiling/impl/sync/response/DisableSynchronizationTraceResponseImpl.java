/*
 * Represents the response to disabling synchronization tracing. It has no payload of its own, and
 * instances can only be created through read, which also hands each new instance to the supplied
 * event handlers.
 */
package com.sap.jvm.profiling.impl.sync.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;
import com.sap.jvm.profiling.sync.response.DisableSynchronizationTraceResponse;

import java.io.IOException;

public final class DisableSynchronizationTraceResponseImpl extends ResponseImpl implements DisableSynchronizationTraceResponse 
{
    
	/**
	 * Reads the response, then passes it to each handler in array order before returning it. An
	 * empty array just returns the instance, and a null array throws NullPointerException from the
	 * loop. An exception from a handler propagates, and the instance is then not returned.
	 */
	public static DisableSynchronizationTraceResponseImpl read(ResourceReader reader, SynchronizationEventHandler[] handlers) throws IOException
	{
    	DisableSynchronizationTraceResponseImpl retValue = new DisableSynchronizationTraceResponseImpl(reader);
    	for(SynchronizationEventHandler handler : handlers)
    	{
    		handler.handle(retValue);
    	}
    	return retValue;
	}
	
    /**
     * Private, so every instance goes through read and reaches the handlers.
     */
    private DisableSynchronizationTraceResponseImpl(ResourceReader reader) throws IOException 
    {
        super("disable synchronization trace response", reader);
    }
    
    @Override
	public void write(PacketResourceWriter writer) throws IOException 
    {
        // Only the common response fields form the body.
        writer.initializePacket((short)1048);
        writeInternal(writer);
        writer.finalizePacket();
    }

    @Override
	public ProfilingPacketType getType() 
    {
        return ProfilingPacketType.DISABLE_SYNCHRONIZATION_TRACE_RESPONSE;
    }

    @Override
	public void print(ProfilingPrintStream stream) 
    {
        stream.printlnResponseHeader(this);
    }
}
