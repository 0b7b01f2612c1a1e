/*
 * Decodes the response to disabling the GC statistic, which holds only the common response header,
 * and passes it to each GC event handler. write re-encodes just that header as a packet.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.response.DisableGcStatisticResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of the {@link DisableGcStatisticResponse} interface.
 * 
 */
public final class DisableGcStatisticResponseImpl extends ResponseImpl implements DisableGcStatisticResponse {

    public static DisableGcStatisticResponseImpl read(ResourceReader reader, GcEventHandler[] gcEventHandlers) throws IOException {
        DisableGcStatisticResponseImpl retValue = new DisableGcStatisticResponseImpl(reader);
        for (GcEventHandler handler : gcEventHandlers) {
            handler.handle(retValue);
        }
        return retValue;
    }

    /**
     * Unlike read, calling this public constructor directly notifies no handler.
     */
    public DisableGcStatisticResponseImpl(ResourceReader reader) throws IOException {
        super("disable GC statistic response", reader);
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.DISABLE_GC_STATISTIC_RESPONSE;
    }

    @Override
    public void print(ProfilingPrintStream ps) {
        ps.printlnResponseHeader(this);
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // Only the base header goes between initializing and finalizing the packet, since this
        // response has no fields of its own.
        writer.initializePacket((short) 1002);
        super.writeInternal(writer);
        writer.finalizePacket();
    }
}
