/*
 * Decodes the response that starts a class statistic dump: the common response header read by
 * ResponseImpl, followed by the dump name. Because the constructor is private, read is the only
 * way to obtain an instance, and it always passes the result to every class statistic event
 * handler. print shows only the header, not the name. write re-encodes the header and then the
 * name.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.memory.response.DumpClassStatisticStartResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of the {@link DumpClassStatisticStartResponse} interface.
 * 
 */
public final class DumpClassStatisticStartResponseImpl extends ResponseImpl implements DumpClassStatisticStartResponse {

    private final String name;

    public static DumpClassStatisticStartResponseImpl read(ResourceReader reader, final ClassStatisticEventHandler[] classStatisticEventHandlers) throws IOException {
        DumpClassStatisticStartResponseImpl response = new DumpClassStatisticStartResponseImpl(reader);
        for (ClassStatisticEventHandler handler: classStatisticEventHandlers) {
            // Handlers receive the response only after its name has been read; with an empty array
            // nothing is notified.
            handler.handle(response);
        }
        return response;
    }

    private DumpClassStatisticStartResponseImpl(ResourceReader reader) throws IOException {
        super("dump class statistic start response", reader);
        // The name must be read after the base header, matching the order in which write emits
        // them.
        name = reader.readString();
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.DUMP_CLASS_STATISTIC_START_RESPONSE;
    }

    @Override
    public void print(ProfilingPrintStream ps) {
        ps.printlnResponseHeader(this);
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        writer.initializePacket((short) 1025);
        super.writeInternal(writer);
        // The name is written after the base fields and before finalizePacket, so that the
        // constructor can read it back in the same position.
        writer.writeString(name);
        writer.finalizePacket();
    }
}
