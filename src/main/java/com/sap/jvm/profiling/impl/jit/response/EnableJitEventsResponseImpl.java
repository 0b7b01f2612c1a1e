/*
 * Represents the reply to a request to turn JIT events on. The ResponseImpl constructor reads the
 * shared response fields, printing shows only the common response header, and write frames the
 * shared fields inside a packet.
 */
package com.sap.jvm.profiling.impl.jit.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.jit.response.EnableJitEventsResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class EnableJitEventsResponseImpl extends ResponseImpl implements EnableJitEventsResponse{

    /**
     * Decoding happens entirely in the superclass constructor, which consumes the shared response
     * fields from the reader and passes on any IOException it raises.
     */
    public EnableJitEventsResponseImpl(ResourceReader reader)
            throws IOException {
        super("enable JIT events response", reader);
    }

    public static EnableJitEventsResponseImpl read(ResourceReader reader) throws IOException {
        return new EnableJitEventsResponseImpl(reader);
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.ENABLE_JIT_EVENTS_RESPONSE;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnResponseHeader(this);
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // initializePacket gets the short value 1064. writeInternal has to run between
        // initializePacket and finalizePacket so that the shared fields land inside this packet's
        // frame.
        writer.initializePacket((short) 1064);
        writeInternal(writer);
        writer.finalizePacket();
    }

}
