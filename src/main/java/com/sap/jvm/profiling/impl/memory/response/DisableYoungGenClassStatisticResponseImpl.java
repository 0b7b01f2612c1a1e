/*
 * Decodes the response to disabling the young generation class statistic, which has no payload
 * beyond the common response header, and passes it to each class statistic event handler. write
 * re-encodes the header between initializing and finalizing a packet.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.memory.response.DisableYoungGenClassStatisticResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of the {@link DisableYoungGenClassStatisticResponse} interface.
 * 
 */
public final class DisableYoungGenClassStatisticResponseImpl extends ResponseImpl implements DisableYoungGenClassStatisticResponse {

    public static DisableYoungGenClassStatisticResponseImpl read(ResourceReader reader, final ClassStatisticEventHandler[] classStatisticEventHandlers) throws IOException {
        DisableYoungGenClassStatisticResponseImpl response = new DisableYoungGenClassStatisticResponseImpl(reader);
        // Handlers are notified in array order once construction has completed; with an empty
        // array, read only decodes.
        for (ClassStatisticEventHandler handler: classStatisticEventHandlers) {
            handler.handle(response);
        }
        return response;
    }

    /**
     * Public, so direct construction bypasses handler notification, which only read performs.
     */
    public DisableYoungGenClassStatisticResponseImpl(ResourceReader reader) throws IOException {
        super("disable young generation class statistic response", reader);
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.DISABLE_YOUNG_GEN_CLASS_STAT_TRACE_RESPONSE;
    }

    @Override
    public void print(ProfilingPrintStream ps) {
        ps.printlnResponseHeader(this);
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // Only the base header is written, the same content the constructor reads, so a written
        // packet decodes back to an equal response.
        writer.initializePacket((short) 1004);
        super.writeInternal(writer);
        writer.finalizePacket();
    }
}
