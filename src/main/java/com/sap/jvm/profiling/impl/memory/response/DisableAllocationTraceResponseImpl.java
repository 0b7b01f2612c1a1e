/*
 * Decodes the response to disabling allocation tracing, which carries only the common response
 * header read by ResponseImpl, and passes it to each allocation event handler. write re-encodes
 * that header between initializePacket and finalizePacket, with no extra fields.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.memory.response.DisableAllocationTraceResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of the {@link DisableAllocationTraceResponse} interface.
 * 
 */
public final class DisableAllocationTraceResponseImpl extends ResponseImpl implements DisableAllocationTraceResponse {

    public static DisableAllocationTraceResponseImpl read(ResourceReader reader, AllocationEventHandler[] allocationEventHandlers) throws IOException {
        DisableAllocationTraceResponseImpl retValue = new DisableAllocationTraceResponseImpl(reader);
        // Handlers run in array order, and only after construction has finished; with an empty
        // array the response is just returned.
        for (AllocationEventHandler handler : allocationEventHandlers) {
            handler.handle(retValue);
        }
        return retValue;
    }

    private DisableAllocationTraceResponseImpl(ResourceReader reader) throws IOException {
        super("disable allocation trace response", reader);
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.DISABLE_ALLOCATION_TRACE_RESPONSE;
    }

    @Override
    public void print(ProfilingPrintStream ps) {
         ps.printlnResponseHeader(this);
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // initializePacket must precede writeInternal, and finalizePacket must follow the last
        // field, as in every write in this package.
        writer.initializePacket((short) 1014);
        super.writeInternal(writer);
        writer.finalizePacket();
    }

}
