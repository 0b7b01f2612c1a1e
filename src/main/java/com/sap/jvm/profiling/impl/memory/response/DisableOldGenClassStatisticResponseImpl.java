/*
 * Decodes the response to disabling the old generation class statistic, which has no fields beyond
 * the common response header, and passes it to each class statistic event handler. write packs
 * that header alone into a packet.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.memory.response.DisableOldGenClassStatisticResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of the {@link DisableOldGenClassStatisticResponse} interface.
 * 
 */
public final class DisableOldGenClassStatisticResponseImpl extends ResponseImpl implements DisableOldGenClassStatisticResponse {

    public static DisableOldGenClassStatisticResponseImpl read(ResourceReader reader, final ClassStatisticEventHandler[] classStatisticEventHandlers) throws IOException {
        DisableOldGenClassStatisticResponseImpl response = new DisableOldGenClassStatisticResponseImpl(reader);
        // Each handler receives the fully constructed response in array order; an empty array
        // leaves it unannounced.
        for (ClassStatisticEventHandler handler: classStatisticEventHandlers) {
            handler.handle(response);
        }
        return response;
    }

    /**
     * Public, so a caller may build the response without going through read, and then no handler
     * is notified.
     */
    public DisableOldGenClassStatisticResponseImpl(ResourceReader reader) throws IOException {
        super("disable old generation class statistic response", reader);
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.DISABLE_OLD_GEN_CLASS_STAT_TRACE_RESPONSE;
    }

    @Override
    public void print(ProfilingPrintStream ps) {
        ps.printlnResponseHeader(this);
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // Nothing but the base header is written, matching a constructor that reads nothing more.
        writer.initializePacket((short) 1006);
        super.writeInternal(writer);
        writer.finalizePacket();
    }
}
