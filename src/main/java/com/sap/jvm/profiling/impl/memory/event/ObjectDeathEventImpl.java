/*
 * Decodes a record holding only a 64-bit object id, prints it as a packet header plus the id, and
 * can write it back as the same single field. Unlike the allocation records, it has no handler or
 * thread-filter step of its own.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.memory.event.ObjectDeathEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class ObjectDeathEventImpl extends ProfilingPacketImpl implements ObjectDeathEvent {
    private final long objectId;

    public ObjectDeathEventImpl(ResourceReader reader) throws IOException {
        this.objectId = reader.readInt64();
        // This is checked only when assertions are enabled; otherwise a negative id is kept as
        // read.
        assert(objectId >= 0);
    }

    @Override
    public long getObjectId() {
        return objectId;
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.OBJECT_DEATH_EVENT;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        // The header line comes first, then the id in decimal.
        stream.printlnPacketHeader(this);
        stream.formatln("Object id: %d", objectId);
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        writer.initializePacket((short) 522);
        writer.writeInt64(objectId);
        writer.finalizePacket();
    }

    @Override
    public String getPacketName() {
        return "object death event";
    }
}
