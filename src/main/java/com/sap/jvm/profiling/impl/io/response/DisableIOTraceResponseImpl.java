/*
 * Decodes the response to a disable I/O trace request. Before any handler sees it, it clears the
 * file open events held in the shared MappingInformation. ResponseImpl parses and serializes the
 * common response fields; this class supplies only the name, the packet type code and the
 * printing.
 */
package com.sap.jvm.profiling.impl.io.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.io.response.DisableIOTraceResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class DisableIOTraceResponseImpl extends ResponseImpl implements DisableIOTraceResponse {

    public static DisableIOTraceResponseImpl read(ResourceReader reader, IOEventHandler[] handlers, MappingInformation mapInfo)
            throws IOException {
        DisableIOTraceResponseImpl retValue = new DisableIOTraceResponseImpl(reader);
        // Clearing runs before the handlers, so a handler that consults the mapping finds no file
        // open events left.
        mapInfo.clearFileOpenEvents();
        for (IOEventHandler handler : handlers) {
            handler.handle(retValue);
        }
        return retValue;
    }

    private DisableIOTraceResponseImpl(ResourceReader reader) throws IOException {
        super("disable io trace response", reader);
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        writer.initializePacket((short)0x0416);
        writeInternal(writer);
        writer.finalizePacket();
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.DISABLE_IO_TRACE_RESPONSE;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnResponseHeader(this);
    }
}
