/*
 * Decodes a class statistic dump response from a ResourceReader, hands it to each registered class
 * statistic event handler, and can re-encode it into a packet. The constructor reads the shared
 * response header through ResponseImpl and then a name. After that come two optional trailers,
 * each detected with hasNext: a force-GC flag and a group of three generation sizes. Fields absent
 * from the wire keep their defaults, so the getters then report true and -1. write emits every
 * field in the order the constructor reads them, so packets it produces always carry both
 * trailers.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.memory.response.ClassStatisticDumpResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of the {@link ClassStatisticDumpResponse} interface.
 *
 */
public final class ClassStatisticDumpResponseImpl extends ResponseImpl implements ClassStatisticDumpResponse {

    private final String name;
    /**
     * Not final because it is first set to its default and then possibly overwritten by the
     * optional flag; it stays true when the packet ends right after the name.
     */
    private boolean forceGc;
    /**
     * -1 remains in all three size fields when the packet has no size trailer.
     */
    private long youngGenSize = -1;
    private long oldGenSize = -1;
    private long permGenSize = -1;

    public static ClassStatisticDumpResponseImpl read(ResourceReader reader, final ClassStatisticEventHandler[] classStatisticEventHandlers) throws IOException {
        ClassStatisticDumpResponseImpl response = new ClassStatisticDumpResponseImpl(reader);
        // Handlers see the response only after the constructor has read every field; with an empty
        // array the response is simply returned.
        for (ClassStatisticEventHandler handler: classStatisticEventHandlers) {
            handler.handle(response);
        }
        return response;
    }

    private ClassStatisticDumpResponseImpl(ResourceReader reader) throws IOException {
        super("class statistic dump response", reader);
        name = reader.readString();
        forceGc = true;
        if (reader.hasNext()) {
            forceGc = reader.readBoolean();
        }
        // A single hasNext check guards all three size reads, so the sizes are treated as one
        // all-or-nothing group.
        if (reader.hasNext()) {
            youngGenSize = reader.readInt64();
            oldGenSize   = reader.readInt64();
            permGenSize  = reader.readInt64();
        }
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
        writer.initializePacket((short) 1062);
        super.writeInternal(writer);
        writer.writeString(name);
        writer.writeBoolean(forceGc);
        writer.writeInt64(youngGenSize); 
        writer.writeInt64(oldGenSize);
        writer.writeInt64(permGenSize); 
        writer.finalizePacket();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean forceGcRequested() {
        return forceGc;
    }

    @Override
    public long getMaxYoungGenSize() {
        return youngGenSize;
    }

    @Override
    public long getMaxOldGenSize() {
        return oldGenSize;
    }

    @Override
    public long getMaxPermGenSize() {
        return permGenSize;
    }

}
