/*
 * Decodes the response that marks the end of a class statistic dump: the common response header
 * read by ResponseImpl, followed by the dump name. read passes the result to each class statistic
 * event handler. print adds the name after the header line, and write re-encodes the header and
 * name in that order.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.memory.response.DumpClassStatisticEndResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class DumpClassStatisticEndResponseImpl extends ResponseImpl implements DumpClassStatisticEndResponse {

    private final String name;

    public static DumpClassStatisticEndResponseImpl read(ResourceReader reader, final ClassStatisticEventHandler[] classStatisticEventHandlers) throws IOException {
        DumpClassStatisticEndResponseImpl response = new DumpClassStatisticEndResponseImpl(reader);
        for (ClassStatisticEventHandler handler: classStatisticEventHandlers) {
            handler.handle(response);
        }
        return response;
    }

    /**
     * Calling this public constructor directly skips the handler notification that read performs.
     */
    public DumpClassStatisticEndResponseImpl(ResourceReader reader) throws IOException {
        super("dump class statistic end response", reader);
        name = reader.readString();
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.DUMP_CLASS_STATISTIC_END_RESPONSE;
    }

    @Override
    public void print(ProfilingPrintStream ps) {
        ps.printlnResponseHeader(this);
        // Unlike the other responses in this package, print adds the dump name after the header.
        ps.print("Class statistic dump: name=" + name);
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        writer.initializePacket((short) 1026);
        // The name follows the base header, the same order in which the constructor reads it.
        writeInternal(writer);
        writer.writeString(name);
        writer.finalizePacket();
    }

    @Override
    public String getName() {
        // Builds a new String by encoding name with the platform default charset and decoding it
        // again, so the caller receives a separate instance rather than the field itself.
        return new String(name.getBytes());
    }

}
