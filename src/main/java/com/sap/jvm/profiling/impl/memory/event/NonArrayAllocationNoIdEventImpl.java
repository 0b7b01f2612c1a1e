/*
 * Decodes an allocation record holding a stack trace index, a class object, a thread index and an
 * optional inline-frame byte, with no object id, and re-encodes those fields in the same order.
 * read constructs the event, which consumes the record, and only then lets the thread filter
 * return null or pass the event to every handler. The object id is reported as 0 and the
 * allocation count as 1.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.core.type.NonArrayClassObjectImpl;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class NonArrayAllocationNoIdEventImpl extends AbstractAllocationEventImpl {
    private final NonArrayClassObjectImpl classObject;
    private final int stackTraceIndex;
    private final char threadIndex;
    private final byte inlineCount;

    public static NonArrayAllocationNoIdEventImpl read(
            final ResourceReader reader, final AllocationEventHandler[] handlers,
            final boolean[] threadFilterFlags) throws IOException {
        NonArrayAllocationNoIdEventImpl event = new NonArrayAllocationNoIdEventImpl(reader);
        if (threadFilterFlags != null) {
            char threadIndex = event.getThreadIndex();
            // Null means no handler sees the event, though the constructor has already read its
            // fields.
            if (!threadFilterFlags[threadIndex]) {
                return null;
            }
        }
        for (AllocationEventHandler handler : handlers) {
            handler.handle(event);
        }
        return event;
    }

    public NonArrayAllocationNoIdEventImpl(
            final ResourceReader reader) throws IOException {
        // The stack trace index comes first in the record, before the class object; write keeps
        // that order.
        this.stackTraceIndex = reader.readStackTraceIndex();
        this.classObject = (NonArrayClassObjectImpl) reader.readClassObject();
        this.threadIndex = reader.readUint16();
        // A record that ends after the thread index leaves inlineCount at 0.
        if (reader.hasNext()) {
            this.inlineCount = reader.readInt8();
        } else {
            this.inlineCount = 0;
        }
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.ALLOCATION_EVENT;
    }

    @Override
    public NonArrayClassObjectImpl getClassObject() {
        return classObject;
    }

    /**
     * A non-array allocation carries no element count, so length is 0 and size comes from the
     * class alone.
     */
    @Override
    public int getLength() {
        return 0;
    }

    @Override
    public long getObjectId() {
        return 0;
    }

    @Override
    public long getSize() {
        return classObject.getInstanceSize();
    }

    @Override
    public char getThreadIndex() {
        return threadIndex;
    }

    @Override
    public int getNrOfAllocations() {
        return 1;
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        writer.initializePacket((short) 514);
        writer.writeInt32(stackTraceIndex);
        writer.writeInt32(classObject.getIndex());
        writer.writeUint16(threadIndex);
        // The inline byte is written even when it was defaulted.
        writer.writeInt8(inlineCount);
        writer.finalizePacket();
    }

    @Override
    public int getStackTraceIndex() {
        return stackTraceIndex;
    }
    
    @Override
    public int getNrOfInlinedTopFrames() {
        // This yields 0..255; for example, byte -56 gives 200.
        return inlineCount  & 0xff;
    }

    @Override
    public String getPacketName() {
        return "non-array allocation without id event";
    }
}
