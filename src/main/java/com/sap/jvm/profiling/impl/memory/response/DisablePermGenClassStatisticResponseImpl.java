/*
 * Decodes the response to disabling the permanent generation class statistic, which carries only
 * the common response header, and hands it to each class statistic event handler. write re-encodes
 * that header in a packet of its own.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.memory.response.DisablePermGenClassStatisticResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of the {@link DisablePermGenClassStatisticResponse} interface.
 * 
 */
public final class DisablePermGenClassStatisticResponseImpl extends ResponseImpl implements DisablePermGenClassStatisticResponse {

    public static DisablePermGenClassStatisticResponseImpl read(ResourceReader reader, final ClassStatisticEventHandler[] classStatisticEventHandlers) throws IOException {
        DisablePermGenClassStatisticResponseImpl response = new DisablePermGenClassStatisticResponseImpl(reader);
        // Handlers are called one by one after decoding has finished; none run if the array is
        // empty.
        for (ClassStatisticEventHandler handler: classStatisticEventHandlers) {
            handler.handle(response);
        }
        return response;
    }

    /**
     * Being public, this constructor also allows creating the response without notifying any
     * handler, unlike read.
     */
    public DisablePermGenClassStatisticResponseImpl(ResourceReader reader) throws IOException {
        super("disable permanent generation class statistic response", reader);
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.DISABLE_PERM_GEN_CLASS_STAT_TRACE_RESPONSE;
    }

    @Override
    public void print(ProfilingPrintStream ps) {
        ps.printlnResponseHeader(this);
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // The body holds only what writeInternal writes, mirroring the constructor, which reads
        // only the base header.
        writer.initializePacket((short) 1008);
        super.writeInternal(writer);
        writer.finalizePacket();
    }
}
